package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameTest.count;
import static unnamed.GameTest.moveBall;
import static unnamed.GameTest.onlyEnemy;
import static unnamed.GameTest.setTile;
import static unnamed.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Las reglas en las que se apoyan los trabajos: movimiento, balones, chute,
 * vidas, niveles, tabla de puntajes, teclas, texto y animaciones.
 */
public class RulesTest {

	@AfterClass
	public static void close() throws Exception {
		GameTest.close();
	}

	/** Graphics que anota donde se dibuja cada imagen y cada recorte. */
	static final class Recorder extends Graphics {
		final Vector draws = new Vector();
		final Vector clips = new Vector();

		public void drawImage(Image img, int x, int y, int anchor) {
			draws.addElement(new int[] { x, y });
		}

		public void setClip(int x, int y, int width, int height) {
			clips.addElement(new int[] { x, y });
		}

		int[] at(int i) {
			return (int[]) draws.elementAt(i);
		}
	}

	@Test
	public void turnWaitsUntilTheCorridorOpens() throws Exception {
		final GameCanvas g = pausedGame();
		resume();
		press(RIGHT);
		press(DOWN);
		waitFor(() -> g.hasPendingMove);
		waitFor(() -> get("playerY") > 33);
		assertEquals(3 * 22 + 11, get("playerX") - get("offsetX"));
		assertFalse(g.hasPendingMove);
	}

	@Test
	public void ballsOutOfOrderGiveNoOrderBonus() throws Exception {
		GameCanvas g = pausedGame();
		moveBall(1, 2, 1);
		moveBall(0, 3, 1);
		resume();
		press(RIGHT);
		waitState(3);
		assertEquals(1000, g.score);
		assertFalse(g.inOrder);
	}

	@Test
	public void aCatchInTheFrameOfTheLastBallKeepsTheLevelEnd() throws Exception {
		GameCanvas g = pausedGame();
		moveBall(0, 1, 1);
		g.orderLength = 1;
		set("shotDirection", 0);
		onlyEnemy(33, 33, 1);
		resume();
		waitFor(() -> get("state") == 3 || get("state") == 10);
		assertEquals(3, get("state"));
	}

	@Test
	public void kickStopsAtItsRangeOrAtAWall() throws Exception {
		GameCanvas g = pausedGame();
		for (int x = 1; x < g.view.mapWidth - 1; x++) {
			setTile(x, 1, 12);
		}
		g.hasBall = true;
		set("shotDirection", 0);
		resume();
		press('5');
		waitState(13);
		waitFor(playingLevel(1));
		assertEquals(1, g.shotPhase);
		assertTrue(g.ballX - 55 > 100 && g.ballX - 55 <= 108);

		setTile(4, 1, 1);
		press('5');
		waitState(13);
		waitFor(playingLevel(1));
		assertTrue(g.ballX >= 99 && g.ballX < 110);

		// hacia arriba sale de la casilla de al lado y para en la pared de la fila 2
		pause();
		set("playerY", 77);
		set("shotDirection", 1);
		resume();
		press('5');
		waitState(13);
		waitFor(playingLevel(1));
		assertTrue(g.ballY > 44);
	}

	@Test
	public void extraLifeComesOnceAtFourThousand() throws Exception {
		GameCanvas g = pausedGame();
		g.score = 3900;
		setTile(2, 1, 9);
		setTile(3, 1, 9);
		resume();
		press(RIGHT);
		waitFor(is("lives", 4));
		waitFor(is("score", 4500));
		frames(2);
		assertEquals(4, g.lives);

		// el juego siguiente tiene otra vez su vida extra
		saveThenNewGame();
		g.score = 4000;
		waitFor(is("lives", 4));
	}

	@Test
	public void levelsSpeedUpAddEnemiesAndRepeatMaps() throws Exception {
		GameCanvas g = pausedGame();
		resume();
		for (int level = 2; level <= 20; level++) {
			press('1');
			waitFor(playingLevel(level));
			if (level == 6) {
				assertEquals(5, get("enemyStep"));
				assertEquals(1, g.activeEnemies);
			}
			if (level == 11) {
				assertEquals(1, g.mapNumber);
				assertEquals(21, g.view.mapWidth);
				assertEquals(7, get("enemyStep"));
			}
		}
		assertEquals(10, g.mapNumber);
		assertEquals(29, g.view.mapWidth);
		assertEquals(4, g.activeEnemies);
		assertEquals(21, count(g.view.mapData, 10));

		// el juego siguiente acelera desde el principio
		saveThenNewGame();
		for (int level = 2; level <= 6; level++) {
			press('1');
			waitFor(playingLevel(level));
		}
		assertEquals(5, get("enemyStep"));
	}

	@Test
	public void scoreBelowTheTableGoesBackToTheMenu() throws Exception {
		toMainMenu(1, false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF("AAA#9000#9#BBB#9000#9#CCC#9000#9#DDD#9000#9#EEE#9000#9#");
		Storage.write("scores", bytes);
		GameCanvas g = start(false);
		waitMenu(2);
		press(SOFT_RIGHT);
		waitMenu(3);
		newGame();
		g.activeEnemies = 0;
		pause();
		g.score = 8999;
		g.lives = 0;
		resume();
		waitState(4);
		waitMenu(3);
		for (int i = 0; i < 5; i++) {
			assertEquals("9000", g.scoreTable[i][1]);
		}
	}

	@Test
	public void keyQueueMapsPhoneKeysAndKeepsTheirOrder() {
		KeyQueue q = new KeyQueue();
		int[] codes = { -6, -7, -5, -3, -4, -1, -2, '*', '0', '9', '#' };
		for (int i = 0; i < codes.length; i++) {
			q.press(codes[i]);
		}
		q.release(-5);
		StringBuffer got = new StringBuffer();
		while (q.available) {
			got.append(q.next()).append(q.kind);
		}
		assertEquals("\u00000\u00010\u00020\u00030\u00040\u00050\u00060" + "0090" + "\u00021", got.toString());
	}

	@Test
	public void textWrapsAtSpacesWithinTheBox() throws Exception {
		GameView view = start(true).view;
		BitmapFont font = view.comple;
		assertEquals(5, font.maxLines(93));
		char[][] lines = font.splitLines("  aaa bbb cccc abcdefghijklmnopqrstuvwxyz".toCharArray(), 42);
		String[] expected = { "aaa bbb", "cccc", "abcdefg", "hijklmn", "opqrstu", "vwxyz" };
		assertEquals(expected.length, lines.length);
		for (int i = 0; i < lines.length; i++) {
			assertEquals(expected[i], new String(lines[i]));
		}

		// lineas "aaa bbb", "cccc dd", "ee ff", "gg hh", "ii": caben 2, desde la segunda
		Recorder g = new Recorder();
		font.drawWrapped(g, "aaa bbb cccc dd ee ff gg hh ii".toCharArray(), 7, 25, 42, 40,
				Graphics.HCENTER | Graphics.TOP, 1, 20);
		assertEquals(6 + 4, g.clips.size());
		assertArrayEquals(new int[] { 7, 25 }, (int[]) g.clips.elementAt(0));
		assertArrayEquals(new int[] { 28 - 15, 25 + 16 }, (int[]) g.clips.elementAt(6));

		// con VCENTER, y es el medio del bloque: 3 lineas de 16 px alrededor de 71
		g = new Recorder();
		font.drawWrapped(g, "aaa bbb cccc dd ee".toCharArray(), 1, 71, 42, 115, Graphics.HCENTER | Graphics.VCENTER, 0,
				10);
		assertEquals(71 - 24, ((int[]) g.clips.elementAt(0))[1]);
	}

	@Test
	public void animationLoopsOrHoldsItsLastFrame() throws Exception {
		start(true);
		Animation kick = new Animation(new ResourceLoader().loadAnimation("Ronaldinho_pelotazo.lqa"));
		Recorder g = new Recorder();
		kick.draw(g, 1, 250, 33, 33, true);
		kick.draw(g, 1, 350, 33, 33, true);
		kick.draw(g, 1, 350, 33, 33, false);
		assertArrayEquals(new int[] { 22 - 2 * 22, 22 - 22 }, g.at(0));
		assertArrayEquals(new int[] { 22, 0 }, g.at(1));
		assertArrayEquals(new int[] { 22 - 2 * 22, 0 }, g.at(2));
	}
}
