/*
 * Checks that each stage in Stages loads through ChunkLoader into a three-entry chunk that matches
 * its STAGES row. The main test walks entry 1's items and entry 2's blocks, collects sprite,
 * planet and event ids and adds up enemies and points. It then asserts that every id the row names
 * turns up at least once. A second test writes a hand-built chunk file, loads it and deletes it.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

// Every stage of Stages, read through ChunkLoader and its layer readers, holds what its StoryEvents scripts look up
public class GameplayStagesTest
{
	// intro script, objective count and counted event (0: none), flight flag, then the sprite ids, planet trigger ids
	// and event ids (fired by a sprite or a planet) that the stage's scripts look up or need; last, the copies that
	// the scripts make of each inactive enemy and the points of the boss's weak points
	private static final String[][] STAGES = {
		{ "1001", "0 0", "1", "1002 1004 1009 6666", "", "1002", "0 0" },
		{ "2001", "4 2002", "0", "2002 2010 2080", "1010", "2002 2010", "0 0" },
		{ "3001", "0 0", "1", "3002 3100", "1010", "3003 3100", "0 0" },
		{ "4001", "5 4003", "0", "4002 4003 4050 4100", "4000 4010", "4003 4100", "0 0" },
		{ "5001", "0 0", "1", "1111 5100 5101 5102 5200 5201 5202 5300 5301 5302 5400 5401 5402", "", "5002 5100", "5 600" },
		{ "6001", "6 6005", "1", "6002 6005 6020 6040 6100 6666", "4010 6000", "6005 6100", "0 0" },
		{ "7001", "6 7005", "1", "7002 7003 7005 7040 7100", "1010 4010", "7003 7005 7100", "0 0" },
		{ "8001", "7 8005", "1", "8002 8005 8040 8100", "4010 8000", "8005 8100", "0 0" },
		{ "9001", "8 9005", "1", "9005 9010 9100", "9000", "9003 9004 9005 9010 9100", "0 0" },
		{ "10001", "0 0", "0", "1111 10101 10102 10103 10104 10105 10201 10202 10203 10204 10301 10302 10303 10311 "
			+ "10312 10313 10500 10667 10668 10669", "10011 10012 10013", "10002 10011 10012 10013 10301 10302 10303 10500",
			"3 600" },
	};

	/**
	 * Splits integers separated by single spaces. For "0 0", p goes 0, 2, then 4, which ends the
	 * loop and gives {0, 0}, and "" gives an empty array. A leading or doubled space produces an
	 * empty piece, which Integer.valueOf rejects with NumberFormatException.
	 */
	private static int[] ints(String list)
	{
		Vector v = new Vector();
		for (int p = 0; p < list.length(); )
		{
			int e = list.indexOf(' ', p) < 0 ? list.length() : list.indexOf(' ', p);
			v.addElement(Integer.valueOf(list.substring(p, e)));
			p = e + 1;
		}
		int[] out = new int[v.size()];
		for (int i = 0; i < out.length; i++)
		{
			out[i] = ((Integer) v.elementAt(i)).intValue();
		}
		return out;
	}

	/**
	 * Returns how many elements equal id; zero means the id is absent.
	 */
	private static int count(Vector ids, int id)
	{
		int n = 0;
		for (int i = 0; i < ids.size(); i++)
		{
			n += ((Integer) ids.elementAt(i)).intValue() == id ? 1 : 0;
		}
		return n;
	}

	@Test
	public void everyStageHoldsWhatItsScriptsLookUp()
	{
		// The table needs exactly one row per stage, so a stage added without a row fails here.
		assertEquals(STAGES.length, Stages.count());
		for (int s = 0; s < STAGES.length; s++)
		{
			String[] row = STAGES[s];
			Context context = new Context();
			ChunkLoader chunk = new ChunkLoader(Stages.idAt(s), context, new TileMap(6750213, context));
			String stage = "stage " + (s + 1);
			// Columns 0 to 2 are checked against the chunk header: width, height and
			// flightAllowed.
			assertEquals(stage, ints(row[0])[0], chunk.width);
			assertEquals(stage, ints(row[1])[0], chunk.height);
			assertEquals(stage, row[2].equals("1"), chunk.flightAllowed);
			assertEquals(stage + ": one three-layer panel", 3, chunk.entries.length);

			Vector sprites = new Vector(), planets = new Vector(), events = new Vector();
			// Every layer item must be a PlanetRecord or a ByteRecord, or the cast fails. A planet
			// adds its id and both of its events, and any other item adds its version as a sprite
			// id.
			AnimLayer layer = (AnimLayer) chunk.entries[1].data;
			for (int i = 0; i < layer.items.length; i++)
			{
				Object item = layer.items[i].value;
				if (item instanceof PlanetRecord)
				{
					PlanetRecord planet = (PlanetRecord) item;
					planets.addElement(new Integer(planet.id));
					events.addElement(new Integer(planet.landEvent));
					events.addElement(new Integer(planet.poundEvent));
				}
				else
				{
					sprites.addElement(new Integer(((ByteRecord) item).version));
				}
			}
			LevelLayout layout = (LevelLayout) chunk.entries[2].data;
			int[] script = ints(row[6]);
			// Points start from the second number of column 6, which is 600 for stage 5.
			int enemies = 0, points = script[1];
			for (int i = 0; i < layout.blocks.length; i++)
			{
				Object b = layout.blocks[i].value;
				// point items; enemies the player can beat, an armoured one only by a dive, which needs flight
				points += b instanceof ObjectHeader ? ((ObjectHeader) b).speed : 0;
				if (b instanceof SpriteDefinition && (chunk.flightAllowed || !(b instanceof EnemySpriteData)))
				{
					// With "5 600", a non-mirrored block with clipX 40 adds 5 enemies and 200
					// points, and a mirrored one adds 1 and 40. Under "0 0", a non-mirrored block
					// adds nothing.
					int n = ((SpriteDefinition) b).mirrored ? 1 : script[0];
					enemies += n;
					points += n * ((SpriteDefinition) b).clipX;
				}
				// Blocks of any other type still push -1 into both lists, and no table id matches
				// -1.
				int sprite = b instanceof ObjectHeader ? ((ObjectHeader) b).x : b instanceof SpriteDefinition
					? ((SpriteDefinition) b).duration : b instanceof Button ? ((Button) b).size : -1;
				int event = b instanceof ObjectHeader ? ((ObjectHeader) b).y : b instanceof SpriteDefinition
					? ((SpriteDefinition) b).speed : b instanceof Button ? ((Button) b).targetX : -1;
				sprites.addElement(new Integer(sprite));
				events.addElement(new Integer(event));
			}
			assertNotNull(stage + ": section", chunk.entries[0].data);
			assertEquals(stage + ": the enemy target can be reached", chunk.enemyTarget, enemies);
			// The bar is 110% of stageInfo[s][2] with integer division, so 1000 needs 1100 and 95
			// needs 104.
			assertTrue(stage + ": three stars with some to spare", points >= Stages.stageInfo[s][2] * 11 / 10);

			int[] ids = ints(row[3]);
			for (int i = 0; i < ids.length; i++)
			{
				assertTrue(stage + " sprite " + ids[i], count(sprites, ids[i]) > 0);
			}
			ids = row[4].length() == 0 ? new int[0] : ints(row[4]);
			for (int i = 0; i < ids.length; i++)
			{
				assertTrue(stage + " planet " + ids[i], count(planets, ids[i]) > 0);
			}
			ids = ints(row[5]);
			for (int i = 0; i < ids.length; i++)
			{
				assertTrue(stage + " event " + ids[i], count(events, ids[i]) > 0);
			}
			// A counted event of 0 skips the HUD and tally checks.
			int counted = ints(row[1])[1];
			if (counted != 0)
			{
				assertEquals(stage + ": the HUD counts the objective", counted, chunk.palette[0]);
				// Stage 2 ("4 2002") needs palette[0] to be 2002 and exactly four gathered events
				// equal to 2002.
				assertEquals(stage + ": enough objectives", chunk.height, count(events, counted));
			}
		}
	}

	@Test
	public void aStageCountsUpTo255KindsOfObjective() throws Exception
	{
		// a chunk with no layers and 200 counted events (count byte 200)
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		out.writeInt(1001);
		out.writeLong(5);
		// 200 doesn't fit a signed byte, so a palette length of 200 passes only if this byte is
		// read unsigned.
		out.writeByte(200);
		for (int i = 0; i < 200; i++)
		{
			out.writeInt(7000 + i);
		}
		out.write(new byte[6]);
		// The file sits beside the /r resource and is named after the id 999 passed to
		// ChunkLoader, and the finally block removes it again.
		java.io.File file = new java.io.File(GameplayStagesTest.class.getResource("/r").toURI().getPath(), "999.bin");
		java.io.FileOutputStream chunkFile = new java.io.FileOutputStream(file);
		chunkFile.write(bytes.toByteArray());
		chunkFile.close();
		try
		{
			ChunkLoader chunk = new ChunkLoader(999, null, null);
			assertEquals(200, chunk.palette.length);
			assertEquals(7199, chunk.palette[199]);
		}
		finally
		{
			file.delete();
		}
	}
}
