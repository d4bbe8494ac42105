package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Arranca el juego en MicroEmulator sin ventana, como lo hace el telefono, y
 * lo maneja con las teclas que manda el telefono.
 */
final class Phone {

	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static GameCanvas game;

	private Phone() {
	}

	/** Arranca el MIDlet; con wipe, como la primera vez (sin almacenes). */
	static GameCanvas start(boolean wipe) throws Exception {
		if (game != null) {
			exit();
		}
		if (MIDletBridge.getMicroEmulator() == null) {
			// The headless emulator is booted only on the first call. Later calls restart the
			// MIDlet inside the same emulator.
			Headless.main(new String[] { "--usesystemclassloader", "--quiet", "unnamed.GameMIDlet" });
		} else {
			if (wipe) {
				// Deleting the record stores makes the game behave as on a first run, so language
				// and sound are asked again.
				MIDletBridge.getRecordStoreManager().deleteStores();
			}
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		waitFor(() -> {
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			// The wait is for the canvas to be running, not just shown. Keys pressed earlier could
			// be missed.
			return m instanceof GameMIDlet && Display.getDisplay(m).getCurrent() instanceof GameCanvas
					&& ((GameCanvas) Display.getDisplay(m).getCurrent()).running;
		});
		// This cast only succeeds because the MIDlet was loaded by the system class loader, the
		// same one the test uses.
		game = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		return game;
	}

	/** Termina el bucle y espera a que el MIDlet se cierre. */
	static void exit() throws Exception {
		game.running = false;
		// game is cleared before waiting, so a timeout reports state -1 instead of reading a
		// closing canvas.
		game = null;
		waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
	}

	/** Primer arranque hasta el menu principal, con el idioma y el sonido dados. */
	static GameCanvas toMainMenu(int language, boolean sound) throws Exception {
		start(true);
		waitMenu(1);
		for (int i = 0; i < language; i++) {
			press(RIGHT);
		}
		press(FIRE);
		waitMenu(2);
		press(sound ? SOFT_LEFT : SOFT_RIGHT);
		waitMenu(3);
		return game;
	}

	/** Desde el menu principal, sin partida guardada: juego nuevo en el nivel 1. */
	static GameCanvas newGame() throws Exception {
		press(FIRE);
		waitState(14);
		press('5');
		waitFor(playingLevel(1));
		return game;
	}

	/** Juego nuevo sin enemigos y congelado en el menu de pausa, listo para preparar una jugada. */
	static GameCanvas pausedGame() throws Exception {
		toMainMenu(1, false);
		newGame();
		game.activeEnemies = 0;
		pause();
		return game;
	}

	/** Desde el juego: guarda y sale, y empieza otro juego nuevo que borra el guardado. */
	static void saveThenNewGame() throws Exception {
		pause();
		press(UP);
		press(FIRE);
		waitMenu(3);
		press(FIRE);
		waitMenu(6);
		press(DOWN);
		press(FIRE);
		waitMenu(11);
		press(SOFT_LEFT);
		waitState(14);
		press(SOFT_LEFT);
		waitFor(playingLevel(1));
	}

	static void pause() throws Exception {
		press(SOFT_LEFT);
		waitState(7);
	}

	static void resume() throws Exception {
		press(SOFT_RIGHT);
		waitFor(() -> get("state") != 7);
	}

	static Callable<Boolean> is(final String field, final int value) {
		return () -> get(field) == value;
	}

	/** El nivel n ya esta cargado y se juega. */
	static Callable<Boolean> playingLevel(final int n) {
		// Both states 1 and 11 count as playing.
		return () -> game.levelNumber == n && (get("state") == 1 || get("state") == 11);
	}

	static void press(int key) {
		// This calls the canvas handler directly from the test thread, as the phone would.
		game.keyPressed(key);
	}

	static void waitState(final int state) throws Exception {
		waitFor(() -> get("state") == state);
	}

	static void waitMenu(final int menu) throws Exception {
		waitFor(() -> get("state") == 2 && get("menuState") == menu);
	}

	/** Espera, como mucho 15 s, a que se cumpla la condicion. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000L;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; state " + (game == null ? -1 : get("state")));
			}
			Thread.sleep(20);
		}
	}

	/** Espera a que el bucle avance n cuadros de 80 ms. */
	static void frames(int n) throws Exception {
		// Frames are counted on game.now rather than wall time, so a slow machine does not cut the
		// wait short.
		final long end = game.now + 80L * n;
		waitFor(() -> game.now >= end);
	}

	static int get(String field) {
		try {
			// Only int fields work here. Field.get boxes them as Integer, and any other type fails
			// the cast.
			return ((Integer) field(field).get(game)).intValue();
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static void set(String field, int value) {
		try {
			field(field).setInt(game, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(String name) {
		try {
			// getDeclaredField sees only fields declared in GameCanvas itself. setAccessible is
			// needed because they are private.
			Field f = GameCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}
}
