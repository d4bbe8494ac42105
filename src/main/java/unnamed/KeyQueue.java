package unnamed;

/**
 * KeyQueue — cola de eventos del teclado: el hilo de eventos del telefono
 * encola y el bucle del juego los consume en orden.
 */
public final class KeyQueue {

	/** Tamano de la cola; los eventos que no caben se descartan. */
	private static final int SIZE = 32;

	private final char[] codes = new char[SIZE];
	private final int[] kinds = new int[SIZE];
	private int first = 0;
	private int count = 0;

	/** Indica si quedan eventos por leer. */
	public volatile boolean available = false;

	/** Tipo del ultimo evento leido: 0 = presionada, 1 = soltada. */
	public int kind = 0;

	public void press(int keyCode) {
		add(keyCode, 0);
	}

	public void release(int keyCode) {
		add(keyCode, 1);
	}

	/**
	 * Devuelve la tecla del evento mas antiguo y deja su tipo en kind.
	 */
	public synchronized char next() {
		char c = codes[first];
		kind = kinds[first];
		first = (first + 1) % SIZE;
		count--;
		available = count > 0;
		return c;
	}

	private synchronized void add(int keyCode, int type) {
		char c;
		switch (keyCode) {
		case -6: // tecla izquierda de menu
			c = '\0';
			break;
		case -7: // tecla derecha de menu
			c = '\u0001';
			break;
		case -5: // fuego
			c = '\u0002';
			break;
		case -3: // izquierda
			c = '\u0003';
			break;
		case -4: // derecha
			c = '\u0004';
			break;
		case -1: // arriba
			c = '\u0005';
			break;
		case -2: // abajo
			c = '\u0006';
			break;
		default:
			if (keyCode < '0' || keyCode > '9') {
				return;
			}
			c = (char) keyCode;
			break;
		}
		if (count == SIZE) {
			return;
		}
		int last = (first + count) % SIZE;
		codes[last] = c;
		kinds[last] = type;
		count++;
		available = true;
	}
}
