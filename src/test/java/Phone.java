import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator without a window, through startApp as the phone does, with a
 * JAD of the given lines, and keeps each line that the program, the emulator and the ad stand-in
 * print.
 */
final class Phone
{
	static final String OPENED = "MIDlet requests that the device handle the following URL: ";

	static final List<String> printed = new ArrayList<>();

	// sees each printed line on the thread that prints it
	static volatile Consumer<String> onLine = line -> {};

	static GameScreen start(String... jadLines) throws Exception
	{
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		Files.write(jad.toPath(), ("MIDlet-1: Game, , GameMidlet\nMIDlet-Name: Game\nMIDlet-Vendor: Game\n"
				+ "MIDlet-Version: 1.0.0\n" + String.join("\n", jadLines) + "\n").getBytes("UTF-8"));
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true)
		{
			public void println(String line)
			{
				super.println(line);
				synchronized(printed)
				{
					printed.add(line);
				}
				onLine.accept(line);
			}
		});
		Headless.main(new String[] { "--appclassloader", "system", "GameMidlet", "--propertiesjad", jad.getPath() });
		Display display = Display.getDisplay(GameMidlet.instance);
		await(() -> display.getCurrent() != null, "the game's screen");
		return (GameScreen) display.getCurrent();
	}

	/** GameScreen.height, read while no one measures the banner's margin. */
	static int height()
	{
		synchronized(GameScreen.class)
		{
			return GameScreen.height;
		}
	}

	/** How many printed lines contain text. */
	static int count(String text)
	{
		synchronized(printed)
		{
			return (int) printed.stream().filter(line -> line.contains(text)).count();
		}
	}

	static void await(BooleanSupplier condition, String what) throws InterruptedException
	{
		for(int wait = 0; wait < 100 && !condition.getAsBoolean(); wait++) Thread.sleep(50);
		if(!condition.getAsBoolean()) fail("waited in vain for " + what);
	}

	/** Waits until at least n printed lines contain text. */
	static void await(String text, int n) throws InterruptedException
	{
		await(() -> count(text) >= n, n + " x " + text);
	}
}
