/*
 * Tests ImageLoader against the packed image resource: finding a name's index in its name table,
 * loading chosen images at their stored sizes, releasing them by name, and loading images whose
 * data sits far into the pack. The last test writes a shifted copy of the pack next to the test
 * classes and points a loader at it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageLoaderTest
{
	@BeforeClass
	public static void startThePhone() throws Exception
	{
		Phone.start();
	}

	@Test
	public void everyListedNameIsFoundAndNoOther()
	{
		ImageLoader loader = new ImageLoader();
		for (int i = 0; i < loader.imageNames.length; i++) {
			assertEquals(i, loader.findImageIndex(loader.imageNames[i]));
		}
		// Each name outside the table must give -1.
		String[] unknown = {"a.png", "paotai.png", "zz.png", ""};
		for (int i = 0; i < unknown.length; i++) {
			assertEquals(unknown[i], -1, loader.findImageIndex(unknown[i]));
		}
	}

	@Test
	public void imagesLoadFromThePackByOffsetAndAreReleasedByName()
	{
		ImageLoader loader = new ImageLoader();
		loader.loadImages(new String[] {"chenghao.png", "shuzi.png", "tanke6.png"});
		int[][] sizes = {{5, 5}, {60, 7}, {160, 37}};
		String[] names = {"chenghao.png", "shuzi.png", "tanke6.png"};
		for (int i = 0; i < names.length; i++) {
			Image image = loader.getImage(names[i]);
			assertEquals(sizes[i][0], image.getWidth());
			assertEquals(sizes[i][1], image.getHeight());
		}
		// An image that was not in the loaded list reads back as null.
		assertNull(loader.getImage("help.png"));

		// The release list may hold a name that was never loaded; only the listed image that was
		// loaded is dropped.
		loader.releaseImages(new String[] {"shuzi.png", "nothing.png"});
		assertNull(loader.getImage("shuzi.png"));
		assertNotNull(loader.getImage("tanke6.png"));
	}

	@Test
	public void imagesPastTheStreamsFirstBlockLoadWhole() throws Exception
	{
		// The same pack with its image data 10000 bytes further on, past the block that the
		// resource stream buffers, so one skip call moves only as far as that block.
		File dir = new File(ImageLoaderTest.class.getResource("ImageLoaderTest.class").toURI()).getParentFile();
		byte[] pack = Files.readAllBytes(new File(ImageLoaderTest.class.getResource("/tank40img.lib").toURI()).toPath());
		// The pack starts with a 4-byte entry count followed by 8 bytes per entry, so with 3
		// entries the table would end at 4 + 8 * 3 = 28.
		int table = 4 + 8 * ByteBuffer.wrap(pack).getInt();
		ByteBuffer moved = ByteBuffer.allocate(pack.length + 10000).put(pack, 0, table);
		// The first int of each 8-byte entry is the image's offset into the pack, so each one
		// moves on by the 10000 bytes inserted below.
		for (int i = 4; i < table; i += 8) {
			moved.putInt(i, moved.getInt(i) + 10000);
		}
		// The gap after the table stays filled with the zero bytes that allocate starts with.
		moved.position(table + 10000);
		moved.put(pack, table, pack.length - table);
		// Written into the folder the test class was loaded from, so it can be read as the
		// resource /moved40img.lib.
		Files.write(new File(dir, "moved40img.lib").toPath(), moved.array());

		ImageLoader loader = new ImageLoader();
		Field path = ImageLoader.class.getDeclaredField("resourcePath");
		path.setAccessible(true);
		// Points the loader at the shifted pack through its private path field.
		path.set(loader, "/moved40img.lib");
		loader.loadImages(new String[] {"shuzi.png", "tanke6.png"});
		assertEquals(60, loader.getImage("shuzi.png").getWidth());
		assertEquals(160, loader.getImage("tanke6.png").getWidth());
	}
}
