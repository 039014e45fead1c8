import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// A MIDlet that is used to start the game.
public class TankMIDlet extends MIDlet
{
	// The ImageLoader object.
	public static ImageLoader images = new ImageLoader();
	
	// The instance of this class.
	public static TankMIDlet instance;
	/**
	 * Store names for the two persisted settings; each store holds a single one-byte record with
	 * id 1.
	 */
	static String soundStoreName = "Tank40Sound";
	static String continueStoreName = "Tank40Conti";
	
	// The SoundPlayer object.
	public static SoundPlayer soundPlayer = new SoundPlayer();
	
	/**
	 * Creates a new TankMIDlet.
	 */
	public TankMIDlet()
	{
		// The static accessors and exit() rely on this being set before any other method is used.
		instance = this;
	}
	
	public final void startApp()
	{
		// Each start or resume shows a new splash screen.
		Display.getDisplay(TankMIDlet.getInstance()).setCurrent(new SplashCanvas());
	}
	
	public final void pauseApp()
	{
	}
	
	
	public final void destroyApp(final boolean unconditional)
	{
		SoundPlayer.stopSound();
	}
	
	/**
	 * Exits the MIDlet.
	 */
	public static final void exit()
	{
		// Sound is stopped through destroyApp before the platform is told the MIDlet has ended.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
	
	/**
	 * Obtains the instance of this class.
	 * @return The instance of this class.
	 */
	public static final TankMIDlet getInstance()
	{
		return instance;
	}
	
	/**
	 * Stores the continue value as the first record, creating the store if needed.
	 * @param value The value to store.
	 */
	public final void saveContinue(byte value) {
		RecordStore store = null;
		try {
			try {
				// Opening without create fails when the store does not exist yet, which sends
				// control to the fallback below.
				store = RecordStore.openRecordStore(continueStoreName, false);
				byte[] data = { value };
				store.setRecord(1, data, 0, data.length);
			} catch (Exception e) {
				// The store may already be open from the first try; that handle is closed first.
				try {
					store.closeRecordStore();
				} catch (Exception e2) {
				}
				// First save: creates the store and adds the record, which takes id 1 in a new
				// store.
				try {
					store = RecordStore.openRecordStore(continueStoreName, true);
					byte[] data = { value };
					store.addRecord(data, 0, data.length);
				} catch (Exception e2) {
				}
			}
		} finally {
			try {
				// Throws NullPointerException when both opens failed; the empty catch absorbs it.
				store.closeRecordStore();
				store = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads the stored continue value.
	 * @return The stored value, or 1 if none could be read.
	 */
	public final byte loadContinue() {
		// Default returned when the store is missing, empty or unreadable.
		byte value = 1;
		RecordStore store = null;
		
		try {
			// Any failure here, including a missing store or missing record, leaves the default of
			// 1.
			store = RecordStore.openRecordStore(continueStoreName, false);
			value = store.getRecord(1)[0];
		} catch (Exception e) {
		} finally {
			try {
				store.closeRecordStore();
				store = null;
			} catch (Exception e) {
			}
		}

		return value;
	}
	
	/**
	 * Stores the sound setting as the first record, creating the store if needed.
	 * @param value The value to store.
	 */
	public final void saveSound(byte value) {
		RecordStore store = null;
		try {
			try {
				// Same create-on-first-save pattern as saveContinue, using the sound store.
				store = RecordStore.openRecordStore(soundStoreName, false);
				byte[] data = { value };
				store.setRecord(1, data, 0, data.length);
			} catch (Exception e) {
				// The store may already be open from the first try; that handle is closed first.
				try {
					store.closeRecordStore();
				} catch (Exception e2) {
				}
				try {
					store = RecordStore.openRecordStore(soundStoreName, true);
					byte[] data = { value };
					store.addRecord(data, 0, data.length);
				} catch (Exception e2) {
				}
			}
		} finally {
			try {
				store.closeRecordStore();
				store = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads the stored sound setting.
	 * @return The stored value, or 1 if none could be read.
	 */
	public final int loadSound() {
		// Default of 1 is kept if the store or record cannot be read.
		byte value = 1;
		RecordStore store = null;
		
		try {
			store = RecordStore.openRecordStore(soundStoreName, false);
			value = store.getRecord(1)[0];
		} catch (Exception e) {
		} finally {
			try {
				store.closeRecordStore();
				store = null;
			} catch (Exception e) {
			}
		}

		return value;
	}
}
