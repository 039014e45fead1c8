import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
		assertNull(loader.getImage("help.png"));

		loader.releaseImages(new String[] {"shuzi.png", "nothing.png"});
		assertNull(loader.getImage("shuzi.png"));
		assertNotNull(loader.getImage("tanke6.png"));
	}
}
