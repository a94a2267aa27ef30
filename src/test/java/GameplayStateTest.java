/*
 * Exercises the static PlayerState: progress kept across save and load, combo scoring for kills
 * close together, and completion after the last stage. Each test starts with clear() because
 * static state would otherwise carry over from the test before.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class GameplayStateTest
{
	@Test
	public void progressSurvivesSaveAndLoad() throws Exception
	{
		PlayerState.clear();
		PlayerState.selectedLevel = 0;
		PlayerState.addBonusPoints(80, true);
		PlayerState.onEvent(103, null, 4000);
		PlayerState.finishStage();
		PlayerState.updateRecords();
		PlayerState.selectNextStage();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PlayerState.save(new DataOutputStream(bytes));
		// Clearing first shows level 1 locked and a score of 0, so the asserts after load prove
		// that the saved bytes restored them.
		PlayerState.clear();
		assertFalse(PlayerState.unlockedLevels[1]);
		assertEquals(0, PlayerState.getTotalScore());

		PlayerState.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertTrue(PlayerState.unlockedLevels[0]);
		assertTrue(PlayerState.unlockedLevels[1]);
		assertFalse(PlayerState.unlockedLevels[2]);
		assertEquals(1, PlayerState.getCurrentLevel());
		assertEquals(80, PlayerState.getTotalScore());
	}

	@Test
	public void killsInQuickSuccessionMultiplyTheirPoints()
	{
		PlayerState.clear();
		EffectRenderer.digitBuffer = new int[10];
		Actor enemy = new Actor(null);
		enemy.type = 8;
		enemy.shield = 50;
		PlayerState.onEvent(5, enemy, 1000);
		// The second kill comes 1500 ms after the first and is worth twice the 50 shield points,
		// giving 50 + 100.
		PlayerState.onEvent(5, enemy, 2500);
		assertEquals(2, PlayerState.getCombo());
		assertEquals(50 + 100, PlayerState.getScore());
		// This kill comes 6500 ms later, so it counts once: 150 + 50 = 200.
		PlayerState.onEvent(5, enemy, 9000);
		assertEquals("the combo ran out", 1, PlayerState.getCombo());
		assertEquals(200, PlayerState.getScore());
	}

	@Test
	public void lastStageCompletesTheGame()
	{
		PlayerState.clear();
		PlayerState.selectedLevel = Stages.count() - 1;
		PlayerState.finishStage();
		assertTrue(PlayerState.complete);
		PlayerState.onGameComplete();
		assertTrue(PlayerState.hasFinished());
		assertFalse(PlayerState.complete);
	}
}
