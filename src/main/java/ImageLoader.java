import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// A class that loads the images from the resource PAK, and manages them.
public final class ImageLoader {

	/**
	 * Pack layout: a 4-byte entry count, then 8 bytes per entry (big-endian offset, length), then
	 * image data.
	 */
	private String resourcePath = "/tank40img.lib";
	private DataInputStream stream = null;

	// Buffers, and holders.
	private byte[] buffer = null;
	/**
	 * Indexed to match imageNames; a null entry means not loaded or already released.
	 */
	private Image[] images = null;
	String[] imageNames = null;

	public ImageLoader() {
		// Must stay sorted by String.compareTo: findImageIndex searches it by binary search, and
		// each position is also the entry number in the pack.
		imageNames = new String[] {
				"baozha-1.png", "baozha-2.png", "baozha-3.png", "baozha-4.png", "chenghao.png",
				"continue.png", "daodan-2.png", "daodan.png", "exit.png", "feidanicon.png", "help.png",
				"newgame.png", "off.png", "on.png", "paolou.png", "paotai-1.png", "paotai-2.png", "paotou-1.png",
				"paotou-2.png", "paotou-3.png", "resumegame.png", "shiwu.png", "shu-1.png", "shuzi.png", "sound.png",
				"soundoff.png", "soundon.png", "tanke0.png", "tanke1.png", "tanke2.png", "tanke3.png", "tanke4.png",
				"tanke5.png", "tanke6.png", "tankeicon.png", "zhangpen-1.png", "zhangpen-2.png", "zidan-1.png",
				"zidan-2.png", "zidan-3.png"
		};
	}

	/**
	 * Releases the images loaded by this ImageLoader.
	 * @param imagesToRelease The names of the images to release.
	 */
	public final void releaseImages(String[] imagesToRelease) {
		if(imagesToRelease == null) {
			return;
		}

		for(int i = 0; i < imagesToRelease.length; i++) {
			int index = findImageIndex(imagesToRelease[i]);

			// Names not in the list give -1 and are ignored.
			if(index >= 0 && index < this.images.length) {
				this.images[index] = null;
			}
		}
	}

	/**
	 * Loads images from the resource PAK.
	 * @param imagesToLoad The names of the images to load.
	 */
	public final void loadImages(String[] imagesToLoad) {
		if(imagesToLoad == null) {
			return;
		}

		if(this.images == null) {
			this.images = new Image[this.imageNames.length];
		}

		final int[] imageIndex = new int[imagesToLoad.length];
		stream = new DataInputStream(getClass().getResourceAsStream(this.resourcePath));

		int entryCount = readInt(stream); 

		int dataOffset = 0;

		final int[][] entries = new int[imagesToLoad.length][2];

		// Read entries.
		if (buffer == null || buffer.length < entryCount) {
			// Table holds 8 bytes per entry; the size check compares against entryCount, not
			// entryCount*8.
			buffer = new byte[entryCount * 8];
		}

		try {
			stream.readFully(buffer, 0, entryCount * 8 );
		} catch (Exception e) {
		}

		try {
			// Loop through the entries.
			for (int i = 0; i < imagesToLoad.length; i++) {
				imageIndex[i] = findImageIndex(imagesToLoad[i]);
				if (imageIndex[i] != -1) {
					// Bytes 0-3 of an entry are the data offset from the pack start and bytes 4-7
					// are the length, both big-endian.
					entries[i][0] = ((buffer[imageIndex[i] * 8] & 0xFF) << 24) | ((buffer[imageIndex[i] * 8 + 1] & 0xFF) << 16) | ((buffer[imageIndex[i] * 8 + 2] & 0xFF) << 8) | (buffer[imageIndex[i] * 8 + 3] & 0xFF);
					entries[i][1] = ((buffer[imageIndex[i] * 8 + 4] & 0xFF) << 24) | ((buffer[imageIndex[i] * 8 + 5] & 0xFF) << 16) | ((buffer[imageIndex[i] * 8 + 6] & 0xFF) << 8) | (buffer[imageIndex[i] * 8 + 7] & 0xFF);
				}
			}

			// Stream position after the count and table, e.g. 40 entries gives 8*40+4 = 324.
			dataOffset = 8 * entryCount + 4;

			for (int i = 0; i < imagesToLoad.length; i++) {
				if (imageIndex[i] != -1
						&& this.images[imageIndex[i]] == null) {
					if (buffer.length < entries[i][1]) {
						buffer = new byte[entries[i][1]];
					}

					// The stream only moves forward, so images must be requested in ascending
					// pack order; an earlier offset gives a negative skip and that image comes
					// out wrong.
					stream.skipBytes(entries[i][0] - dataOffset);
					stream.readFully(buffer, 0, entries[i][1]);

					if(imageIndex[i] < this.images.length) {
						this.images[imageIndex[i]] = Image.createImage(buffer, 0, entries[i][1]);
					}

					// Updated only after an image is actually read, so the next skip is measured
					// from the stream's current position.
					dataOffset = entries[i][0] + entries[i][1];
				}
			}
		} catch (Exception e) {

		} finally {
			try {
				stream.close();
				stream = null;
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Gets the loaded image from the given filepath.
	 * @param imagePath The name of the image to get.
	 * @return The loaded image.
	 */
	public final Image getImage(final String imagePath) {
		if(this.images == null) {
			this.images = new Image[this.imageNames.length];
		}

		int index = findImageIndex(imagePath);
		if(index >= 0 && index < this.imageNames.length) {
			return this.images[index];
		} else {
			return null;
		}
	}

	/**
	 * Finds the exact index of an image in the PAK entry index.
	 * @param path The filepath of the image to find.
	 * @return The index of the image, or -1 if it is not listed.
	 */
	public final int findImageIndex(final String path) {
		int bot = 0;
		int top = this.imageNames.length;
		int mid = -1;
		int c = 0;

		// Binary search over the sorted name list; the mid != bot and mid != top checks end the
		// loop when the range stops shrinking.
		while (bot != top) {
			mid = (bot + top) / 2;

			if ((c = path.compareTo(this.imageNames[mid])) > 0) {
				if (mid != bot) {
					bot = mid;
				} else {
					return -1;
				}
			} else if (c < 0) {
				if (mid != top) {
					top = mid;
				} else {
					return -1;
				}
			} else {
				break;
			}
		}

		// Re-checked because leaving the loop with an empty list leaves mid at -1.
		if(mid != -1 && path.compareTo(this.imageNames[mid]) == 0) {
			return mid;
		} else {
			return -1;
		}
	}

	/**
	 * Reads four bytes to get a big-endian int.
	 * @param reader The InputStream to read from.
	 * @return The int loaded from the InputStream.
	 */
	public final int readInt(final InputStream reader) {
		int i;
		int num = 0;

		try {
			i = 0;
			while (i < 4) {
				num <<= 8;
				// read() returns -1 at end of stream, and OR-ing that sets every bit, so a short
				// stream gives a corrupt value rather than an error.
				num |= reader.read();
				i++;
			}
		} catch (Exception e) {
		}

		return num;
	}
}
