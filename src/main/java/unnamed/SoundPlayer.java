package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * SoundPlayer — reproductores de los sonidos del juego; cada sonido cargado se
 * maneja con el numero que devuelve load.
 */
public final class SoundPlayer {

	/** Tipos de contenido segun el tipo pedido en load: 0 = MIDI. */
	private static final String[] TYPES = { "audio/midi" };

	private final Vector players = new Vector();

	/**
	 * Prepara un sonido y devuelve su numero de manejo.
	 */
	public int load(InputStream in, int type) {
		Player p = null;
		try {
			p = Manager.createPlayer(in, TYPES[type]);
			p.realize();
			p.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		players.addElement(p);
		return players.size() - 1;
	}

	public boolean isPlaying(int handle) {
		Player p = (Player) players.elementAt(handle);
		return p != null && p.getState() == Player.STARTED;
	}

	/**
	 * Reproduce el sonido desde el principio.
	 */
	public void play(int handle) {
		Player p = (Player) players.elementAt(handle);
		try {
			p.setMediaTime(0);
			p.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop(int handle) {
		Player p = (Player) players.elementAt(handle);
		try {
			p.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
