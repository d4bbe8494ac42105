package unnamed;

/**
 * Point — estado de un enemigo: posicion, movimiento, animacion y tiempos.
 * Tambien sirve de cursor en el minimapa (solo x e y).
 */
public final class Point {

	/** Estado: 1 persigue, 2 deambula, 3 deambula rapido, 4 inactivo, 5 alcanzado. */
	public int state;

	/** Posicion en pixeles sobre el mapa. */
	public int x;
	public int y;

	/** Desplazamiento del paso actual. */
	public int dx;
	public int dy;

	/** Pixeles que avanza por paso. */
	public int speed;

	/** Direccion actual y la del ultimo paso: 0 derecha, 1 arriba, 2 abajo, 3 izquierda. */
	public int direction;
	public int lastDirection;

	/** Cuadro de la animacion y su contador. */
	public int frame;
	public int frameTick;

	/** Fin de la inactividad, del golpe y del modo rapido. */
	public long respawnTime;
	public long hitUntil;
	public long modeUntil;

	/** Indica si ya se alineo con la columna o la fila en este paso. */
	public boolean snappedX;
	public boolean snappedY;

	public Point(int state, int x, int y, int speed) {
		this.state = state;
		this.x = x;
		this.y = y;
		this.speed = speed;
	}
}
