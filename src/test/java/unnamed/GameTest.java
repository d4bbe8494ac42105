/*
 * Drives the real game in a windowless emulator: each test starts the MIDlet through the Phone
 * helpers, sends phone key codes, and polls private GameCanvas fields by reflection until the
 * expected state shows up. The single running canvas is the static game in Phone, and each test
 * starts it again, so one test's stores only carry over when a start(false) inside the same test
 * keeps them. The static helpers below edit the live map and enemies, and callers use them while
 * the game sits in the pause menu (state 7) so the loop does not race the edits. RulesTest reuses
 * these helpers.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Una prueba por cada trabajo del juego, con el MIDlet en
 * MicroEmulator y las teclas del telefono.
 */
public class GameTest {

	@AfterClass
	public static void close() throws Exception {
		// game is null once a test has already closed the MIDlet, as exitEndsLoopAndClosesMidlet
		// does, and exit() would dereference it.
		if (game != null) {
			exit();
		}
	}

	static int count(byte[] map, int value) {
		int n = 0;
		for (int i = 0; i < map.length; i++) {
			// The byte is widened before the comparison, so values above 127 never match.
			n += map[i] == value ? 1 : 0;
		}
		return n;
	}

	/** Mueve el balon numerado i a la casilla (x, y) del mapa. */
	static void moveBall(int i, int x, int y) {
		// The old cell is cleared to 12 before the index is overwritten; reversing the steps would
		// lose the old position. On a 21-wide map, (2, 1) gives index 1 * 21 + 2 = 23.
		game.view.mapData[game.orderedBalls[i]] = 12;
		game.orderedBalls[i] = (short) (y * game.view.mapWidth + x);
		game.view.mapData[game.orderedBalls[i]] = 10;
	}

	/** Deja un solo enemigo, en el pixel (x, y) del mapa y con el estado dado. */
	static Point onlyEnemy(int x, int y, int state) {
		Point enemy = game.enemies[0];
		enemy.x = x;
		enemy.y = y;
		enemy.state = state;
		// Only the first enemy is kept active, so the loop ignores the others; the Point is
		// returned so callers can set fields such as lastDirection.
		game.activeEnemies = 1;
		return enemy;
	}

	static void setTile(int x, int y, int value) {
		// Row-major index, the same layout moveBall uses.
		game.view.mapData[y * game.view.mapWidth + x] = (byte) value;
	}

	@Test
	public void startShowsLogoThenMenus() throws Exception {
		GameCanvas g = start(true);
		// A wiped start shows state 6 first, then waits at least 2 s before the menus (state 2)
		// and drops the logo image.
		assertEquals(6, get("state"));
		long shown = System.currentTimeMillis();
		waitFor(is("state", 2));
		assertTrue(System.currentTimeMillis() - shown > 2000);
		assertTrue(g.running);
		assertNull(g.view.logo);
	}

	@Test
	public void languageIsChosenSavedAndChanged() throws Exception {
		start(true);
		waitMenu(1);
		// The index starts at 0, so LEFT wraps to 3, and the two RIGHT presses go 3, 0, 1.
		press(LEFT);
		waitFor(() -> game.languageIndex == 3);
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		waitMenu(2);
		assertEquals(1, game.languageIndex);
		assertEquals("PLAY", game.texts[1]);
		assertNotNull(Storage.open("Idioma"));

		// start(false) keeps the stores, so the saved language is read back and the language menu
		// (1) is skipped.
		start(false);
		waitMenu(2);
		assertEquals(1, game.languageIndex);
		assertEquals("PLAY", game.texts[1]);
		press(SOFT_LEFT);
		waitMenu(3);
		press(RIGHT);
		press(FIRE);
		waitMenu(7);
		press(LEFT);
		press(FIRE);
		waitMenu(1);
		press(RIGHT);
		press(SOFT_LEFT);
		waitMenu(7);
		assertEquals("JOUER", game.texts[1]);
		press(FIRE);
		waitMenu(1);
		press(SOFT_RIGHT);
		waitMenu(7);
		press(SOFT_RIGHT);
		waitMenu(3);

		start(false);
		waitMenu(2);
		assertEquals("JOUER", game.texts[1]);
	}

	@Test
	public void soundQuestionOptionsPauseAndMusic() throws Exception {
		final GameCanvas g = toMainMenu(1, false);
		// The sound question was answered with SOFT_RIGHT, which leaves soundOn at 2 and the music
		// stopped.
		assertEquals(2, g.soundOn);
		final Callable<Boolean> music = () -> g.sounds.isPlaying(g.musicHandle);
		assertFalse(music.call());
		press(RIGHT);
		press(FIRE);
		waitMenu(7);
		press(LEFT);
		press(LEFT);
		press(FIRE);
		waitFor(music);
		assertEquals(1, g.soundOn);
		press(SOFT_RIGHT);
		waitMenu(3);
		press(LEFT);
		newGame();
		waitFor(() -> !music.call());
		// In the pause menu, one DOWN and FIRE flip soundOn back to 2 without leaving state 7.
		pause();
		press(DOWN);
		press(FIRE);
		waitFor(() -> g.soundOn == 2);
		assertEquals(7, get("state"));
	}

	@Test
	public void mainMenuWrapsAndChooses() throws Exception {
		GameCanvas g = toMainMenu(0, true);
		assertEquals(1, g.mainMenuIndex);
		// LEFT from index 1 wraps to 5, RIGHT from 5 wraps to 1, and four RIGHT presses climb back
		// to 5.
		press(LEFT);
		waitFor(is("mainMenuIndex", 5));
		assertEquals(g.texts[5], g.chooseLabel);
		press(RIGHT);
		waitFor(is("mainMenuIndex", 1));
		for (int i = 0; i < 4; i++) {
			press(RIGHT);
		}
		waitFor(is("mainMenuIndex", 5));
		press(LEFT);
		press(LEFT);
		press(LEFT);
		press(SOFT_LEFT);
		waitMenu(7);
		// Three LEFT presses from 5 reach 2; SOFT_LEFT chooses it just as FIRE would, opening menu
		// 7.
		assertEquals(2, g.mainMenuIndex);
	}

	@Test
	public void helpScrollsAndSeriesShowsItsNumber() throws Exception {
		final GameCanvas g = toMainMenu(1, true);
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		waitMenu(8);
		assertTrue(g.view.textLineCount > 5);
		press(DOWN);
		// Five lines fit, so holding DOWN scrolls until textLineCount - 5.
		waitFor(is("scrollOffset", g.view.textLineCount - 5));
		// The key is released so DOWN stops scrolling before UP starts.
		g.keyReleased(DOWN);
		press(UP);
		waitFor(is("scrollOffset", 0));
		press(SOFT_RIGHT);
		waitMenu(3);
		press(RIGHT);
		press(FIRE);
		waitMenu(9);
		assertTrue(g.texts[25].indexOf("LQSMS6001") > 0);
		// The placeholder in text 25 has been replaced by the series code.
		assertEquals(-1, g.texts[25].indexOf("$SERIE$"));
		press(SOFT_RIGHT);
		waitMenu(3);
	}

	@Test
	public void scoresTableIsMadeAndShownHighestFirst() throws Exception {
		GameCanvas g = toMainMenu(1, true);
		assertNotNull(Storage.open("scores"));
		for (int i = 0; i < 5; i++) {
			assertArrayEquals(new String[] { "---", "0", "0" },
					new String[] { g.scoreTable[i][0], g.scoreTable[i][1], g.scoreTable[i][2] });
		}
		press(RIGHT);
		press(FIRE);
		waitMenu(7);
		press(FIRE);
		waitMenu(10);
		press(SOFT_RIGHT);
		waitMenu(7);

		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// Records are name#score#level#, written unsorted; the restart must sort them by score,
		// highest first.
		new java.io.DataOutputStream(bytes).writeUTF("AAA#100#1#BBB#900#4#CCC#0#0#DDD#4500#7#EEE#300#2#");
		Storage.write("scores", bytes);
		g = start(false);
		String[] names = new String[5];
		for (int i = 0; i < 5; i++) {
			names[i] = g.scoreTable[i][0] + g.scoreTable[i][1] + "/" + g.scoreTable[i][2];
		}
		assertArrayEquals(new String[] { "DDD4500/7", "BBB900/4", "EEE300/2", "AAA100/1", "CCC0/0" }, names);
	}

	@Test
	public void newGameLoadsLevelOneWithItsBalls() throws Exception {
		GameCanvas g = toMainMenu(1, true);
		press(FIRE);
		waitState(14);
		press('5');
		waitFor(playingLevel(1));
		assertEquals(1, g.levelNumber);
		assertEquals(1, g.mapNumber);
		MapLoader map1 = new MapLoader("/mapa1.bin");
		map1.load();
		byte[] tiles = map1.readTiles();
		assertEquals(map1.width, g.view.mapWidth);
		assertEquals(tiles.length, g.view.mapData.length);
		for (int i = 0; i < tiles.length; i++) {
			// Cells that hold 11 in the file are the only ones allowed to differ, since the game
			// fills them.
			if (tiles[i] != 11) {
				assertEquals(tiles[i], g.view.mapData[i]);
			}
		}
		assertEquals(2, count(g.view.mapData, 10));
		assertEquals(1, count(g.view.mapData, 22));
		int bonus = count(g.view.mapData, 9) + count(g.view.mapData, 13) + count(g.view.mapData, 21);
		assertTrue(bonus <= 3);
		assertEquals(3, g.lives);
		assertEquals(0, g.score);
	}

	@Test
	public void moveAlongCorridorScrollAndStopAtWall() throws Exception {
		pausedGame();
		resume();
		press(UP);
		frames(4);
		// Tiles are 22 px and row 1's center is 1 * 22 + 11 = 33, so UP hits a wall and y does not
		// change.
		assertEquals(33, get("playerY"));
		press(RIGHT);
		waitFor(() -> get("offsetX") < 0);
		assertTrue(get("playerX") >= 66);
		frames(20);
		// Map x is screen x minus the scroll offset; three more frames without change show the
		// wall stopped the player in column 5.
		int mapX = get("playerX") - get("offsetX");
		frames(3);
		assertEquals(mapX, get("playerX") - get("offsetX"));
		assertEquals(5, mapX / 22);
		assertEquals(33, get("playerY"));
	}

	@Test
	public void collectNumberedAndBonusBalls() throws Exception {
		final GameCanvas g = pausedGame();
		moveBall(0, 2, 1);
		setTile(3, 1, 9);
		setTile(4, 1, 21);
		setTile(5, 1, 13);
		// mapa desplazado hacia abajo: el jugador sigue en la fila 1
		set("offsetY", -22);
		set("playerY", 11);
		resume();
		press(RIGHT);
		waitFor(is("score", 500));
		assertEquals(1, g.goalCount);
		assertEquals(12, g.view.mapData[g.orderedBalls[0]]);
		// Tiles 9, 21 and 13 are met in that order, worth 300, 200 and 100, taking the score from
		// 500 to 800, 1000 and 1100.
		waitFor(is("score", 800));
		assertTrue(g.view.showBonusPoints);
		assertEquals(300, g.bonusPoints);
		// The floating points stop 40 px above the pickup row: 33 - 40 = -7.
		assertEquals(33 - 40, g.pointsLimit);
		final int y = g.pointsY;
		waitFor(() -> g.pointsY < y);
		waitFor(is("score", 1000));
		assertEquals(200, g.bonusPoints);
		waitFor(is("score", 1100));
		assertEquals(100, g.bonusPoints);
	}

	@Test
	public void kickHitsEnemy() throws Exception {
		final GameCanvas g = pausedGame();
		setTile(2, 1, 22);
		resume();
		press(RIGHT);
		waitFor(() -> g.hasBall);
		pause();
		set("playerX", 55);
		set("offsetX", 0);
		set("queuedX", 0);
		// The player is in column 2 and the enemy in column 4 at the same row, last moving left,
		// toward the kick.
		onlyEnemy(99, 33, 2).lastDirection = 3;
		resume();
		press('5');
		waitFor(is("enemiesHit", 1));
		assertEquals(100, g.score);
		assertTrue(g.view.showHitPoints);
		assertEquals(100, g.bonusValue);
		waitFor(() -> g.enemies[0].state == 4);
		// A hit enemy goes to state 4 and stays out more than 4 s.
		assertTrue(g.enemies[0].respawnTime > g.now + 4000);
	}

	@Test
	public void caughtLosesLifeAndLastLifeEndsGame() throws Exception {
		GameCanvas g = pausedGame();
		g.lives = 1;
		set("playerX", 55);
		set("offsetX", -22);
		// a 30 px en el mapa desplazado sigue persiguiendo
		Point enemy = onlyEnemy(77 + 30, 33, 1);
		// updateEnemy is private, so reflection runs one step to check the enemy keeps chasing at
		// that distance.
		Method update = GameCanvas.class.getDeclaredMethod("updateEnemy", Point.class);
		update.setAccessible(true);
		update.invoke(g, enemy);
		assertEquals(1, enemy.state);
		resume();
		// With one life left, the catch goes through states 10 and 5 to 4, and the player is put
		// back at (33, 33).
		waitState(10);
		waitState(5);
		waitState(4);
		assertEquals(0, g.lives);
		assertEquals(33, get("playerX"));
		assertEquals(33, get("playerY"));
	}

	@Test
	public void levelEndPanelThenNextLevelAndKeyOne() throws Exception {
		GameCanvas g = pausedGame();
		moveBall(0, 2, 1);
		moveBall(1, 3, 1);
		resume();
		press(RIGHT);
		waitState(3);
		long shown = System.currentTimeMillis();
		// Two balls in order give 2 * 500 plus a 1000 bonus; the same pickups out of order give
		// only 1000.
		assertEquals(2000, g.score);
		waitFor(playingLevel(2));
		assertTrue(System.currentTimeMillis() - shown > 4000);
		assertEquals(2, g.mapNumber);
		assertEquals(19, g.view.mapWidth);
		assertEquals(3, count(g.view.mapData, 10));
		assertEquals(33, get("playerX"));
		// Key '1' skips straight to the next level.
		press('1');
		waitFor(playingLevel(3));
		assertEquals(3, g.mapNumber);
		assertEquals(4, count(g.view.mapData, 10));
	}

	@Test
	public void keyZeroTogglesMiniMap() throws Exception {
		GameCanvas g = pausedGame();
		resume();
		assertEquals(1, get("cameraMode"));
		press('0');
		waitFor(is("cameraMode", 0));
		// Camera mode 0 moves the view origin; mode 1 puts it back at x 7.
		waitFor(() -> game.view.iniY == 136);
		press('0');
		waitFor(is("cameraMode", 1));
		assertEquals(7, g.view.iniX);
	}

	@Test
	public void pauseMenuMovesAndContinues() throws Exception {
		GameCanvas g = pausedGame();
		press(UP);
		// The pause index wraps both ways between 0 and 3.
		waitFor(is("pauseMenuIndex", 3));
		press(DOWN);
		waitFor(is("pauseMenuIndex", 0));
		press(DOWN);
		press(DOWN);
		// Index 2 opens help (menu 8); SOFT_RIGHT there returns to the pause state.
		press(FIRE);
		waitMenu(8);
		press(SOFT_RIGHT);
		waitState(7);
		press(UP);
		press(UP);
		press(FIRE);
		waitFor(playingLevel(1));
		assertEquals(0, g.pauseMenuIndex);
		press(SOFT_RIGHT);
		waitState(7);
	}

	@Test
	public void saveExitContinueAndNewGame() throws Exception {
		GameCanvas g = pausedGame();
		g.score = 1234;
		set("playerX", 55);
		byte[] map = (byte[]) g.view.mapData.clone();
		short[] balls = (short[]) g.orderedBalls.clone();
		// UP from index 0 wraps to 3, the save-and-exit entry, which writes the Game store.
		press(UP);
		press(FIRE);
		waitMenu(3);
		assertNotNull(Storage.open("Game"));

		g = start(false);
		waitMenu(2);
		press(SOFT_LEFT);
		waitMenu(3);
		// With a saved game, the main menu's first choice opens menu 6, where FIRE continues it.
		press(FIRE);
		waitMenu(6);
		press(FIRE);
		waitState(1);
		assertEquals(1234, g.score);
		assertEquals(55, get("playerX"));
		assertEquals(3, g.lives);
		assertArrayEquals(map, g.view.mapData);
		assertArrayEquals(balls, g.orderedBalls);

		// tras una atrapada el balon del chute vuelve, no sobre el balon 1
		pause();
		onlyEnemy(55, 33, 1);
		resume();
		waitState(5);
		waitFor(playingLevel(1));
		assertEquals(10, g.view.mapData[g.orderedBalls[0]]);

		g.enemiesHit = 1;
		// Starting a new game deletes the save and resets score and hits.
		saveThenNewGame();
		assertEquals(0, g.score);
		assertEquals(0, g.enemiesHit);
		assertNull(Storage.open("Game"));
	}

	@Test
	public void gameOverThenRecordName() throws Exception {
		GameCanvas g = pausedGame();
		g.score = 5000;
		g.lives = 0;
		resume();
		waitState(4);
		long shown = System.currentTimeMillis();
		waitState(8);
		assertTrue(System.currentTimeMillis() - shown > 2000);
		press(DOWN);
		press(RIGHT);
		press(DOWN);
		press(DOWN);
		press(RIGHT);
		press(UP);
		press(FIRE);
		// The expected name BC9 follows from these presses: one DOWN on the first letter, two on
		// the second and one UP on the third.
		waitMenu(10);
		assertEquals("BC9", g.scoreTable[0][0]);
		assertEquals("5000", g.scoreTable[0][1]);
		assertEquals("1", g.scoreTable[0][2]);
		java.io.DataInputStream in = new java.io.DataInputStream(Storage.open("scores"));
		// The new record is stored first, already sorted.
		assertTrue(in.readUTF().startsWith("BC9#5000#1#"));
		press(FIRE);
		waitMenu(3);
	}

	@Test
	public void exitEndsLoopAndClosesMidlet() throws Exception {
		GameCanvas g = toMainMenu(1, true);
		final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// LEFT from index 1 reaches 0, the exit entry.
		press(LEFT);
		press(FIRE);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertFalse(g.running);
		// Cleared here because the MIDlet is already gone, so close() must not call exit().
		game = null;
	}
}
