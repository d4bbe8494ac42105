package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * GameMIDlet — el MIDlet que arranca el juego: crea el GameCanvas, lo muestra
 * y ejecuta su bucle en un hilo propio; al salir del bucle termina.
 */
public final class GameMIDlet extends MIDlet implements Runnable {

	private GameCanvas canvas = null;

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(this).start();
		}
	}

	public void run() {
		canvas.runLoop();
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.running = false;
		}
	}
}
