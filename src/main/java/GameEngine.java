/**
 * Drives stage loading and the per-frame play loop. startStage builds a stage over several calls:
 * op 0 loads the tile map and chunk data, op 1 groups level entries into panel layouts, other ops
 * build one GameWorld step per call, and op 29 finishes and activates cells[0]. updateFrame first
 * commits any pending nextState and returns at once; otherwise it runs one throttled step for the
 * current state. Panels are wired back to this engine, and onCommand and onMessage react by
 * scheduling state changes or updating score counters. updateSound picks the music from state and
 * currentMusic.
 */
public final class GameEngine {
	/**
	 * Number of loadStep calls a three-layer panel gets, with cellIndex 0 to 3, before the build
	 * moves to the next panel.
	 */
	private static final int PANEL_LOAD_STEPS = 4;
	/**
	 * Size of layout and therefore of cells; op 1 stops grouping once this many panels are found.
	 */
	private static final int MAX_PANELS = 4;

	// States
	private static final int STATE_NEWROUND = 1;
	private static final int STATE_NEWSTORY = 2;
	private static final int STATE_CONTINUE = 3;
	private static final int STATE_MENU = 4;
	private static final int STATE_END = 5;
	private static final int STATE_CUTSCENE = 11;
	private static final int STATE_PANEL_ENTER = 12;
	private static final int STATE_PANEL_LEAVE = 13;

	/**
	 * Track used for STATE_END; updateSound passes it to Platform.playSound unchanged.
	 */
	private static final int SONG_GAMEOVER = 131072;

	/**
	 * Panel entered when command 105 arrives with a null sender, which sets selectedIndex to -1.
	 */
	private GameWorld previousPanel;

	/**
	 * Built panels, indexed like layout; a two-layer panel leaves its slot null, and finishLoading
	 * skips null slots.
	 */
	GameWorld[] cells;

	GameWorld currentPanel;

	/**
	 * nextState -1 means no pending transition; updateFrame commits any other value into state and
	 * clears it.
	 */
	int state;
	int nextState;

	/**
	 * Milliseconds of play, added only in STATE_CONTINUE frames and zeroed on stage end, stage
	 * failure and reset().
	 */
	static int playTime;

	static int stageId;

	private int selectedIndex;

	private int frameAccumulator;
	boolean showBonus;

	/**
	 * -1 means no track is playing; updateSound calls playSound only when the wanted track
	 * differs, so clearing this forces a restart.
	 */
	private int currentMusic = -1;

	/**
	 * Set by resume() and reset() so that the next updateFrame refreshes the soft keys once.
	 */
	private boolean needsReset;
	/**
	 * Set by command 102 and consumed by the next STATE_CONTINUE frame.
	 */
	private boolean cutsceneRequested;

	private ChunkLoader levelData;

	private TileMap mapData;

	/**
	 * Build cursor: the layout slot being built and the loadStep count within it.
	 */
	private int panelIndex;
	private int cellIndex;
	/** -1 = picking the next panel, 1 = loading the cells of a three-layer panel, 2 = two-layer panel */
	private int phase;
	private Layer[][] layout;

	/**
	 * Works only while state is -1 or STATE_NEWSTORY. op 1 reads the levelData created by op 0,
	 * and the build steps read layout from op 1, so the ops must arrive in that order. Each call
	 * does one bounded step.
	 */
	public final void startStage(int op) {
		if (state == -1 || state == STATE_NEWSTORY) {
			if (op == 0) {
				Context context = new Context();
				this.mapData = new TileMap(6750213, context);
				levelData = new ChunkLoader(stageId, context, mapData);

				// Loads every non-null tile of every row; null slots are ids of -1 that TileMap
				// skipped.
				for (int i = mapData.layers.length - 1; i >= 0; --i) {
					TileRow row = mapData.layers[i];
					for (int j = row.tiles.length - 1; j >= 0; --j) {
						Tile tile;
						if ((tile = row.tiles[j]) != null) tile.load(context);
					}
				}

				Timer.restart();
			} else if (op == 1) {
				Layer[] entries = levelData.entries;
				this.layout = new Layer[MAX_PANELS][];

				int count = 0;

				// A type-0 entry starts a three-layer panel from itself and the next two entries;
				// a type-3 entry starts a two-layer panel. Grouped entries are visited again later
				// and start no panel only if their type is neither 0 nor 3.
				for (int index = 0; index < entries.length && count < layout.length; ++index) {
					int type;
					if ((type = entries[index].type) == 0) {
						layout[count++] = new Layer[] { entries[index], entries[index + 1], entries[index + 2] };
					} else if (type == 3) {
						layout[count++] = new Layer[] { entries[index], entries[index + 1] };
					}
				}

				// Resetting the cursors restarts the build; cells stays null until the first build
				// step allocates it.
				cells = null;
				panelIndex = 0;
				cellIndex = 0;
				phase = -1;
			} else {
				// Finishing op: it must come after every panel is built, because finishLoading
				// activates cells[0]. The score text is anchored at 15% of the width and 87% of
				// the height, so a 240x320 screen gives 36 and 278.
				if (op == 29) {
					ScoreDisplay.offsetX = 0;
					ScoreDisplay.offsetY = 0;
					ScoreDisplay.scoreText = "" + ScoreDisplay.score;
					ScoreDisplay.lastValue = Platform.getWidth() * 15 / 100;
					ScoreDisplay.lastTotal = Platform.getHeight() * 87 / 100;
					ScoreDisplay.animating = false;
					GameTimer.reset();
					ResourceRegistry.tableA = AnimationLoader.getInstance().load(1638423);
					ResourceRegistry.tableB = AnimationLoader.getInstance().load(1638424);
					ResourceRegistry.registry = (ResourceRegistry.tableB).get(0);

					Timer.begin();

					clearTableEntries();

					finishLoading();
					return;
				}

				// Once panelIndex passes the last slot, further build calls do nothing.
				if (panelIndex >= layout.length) return;
				Layer[] layers = layout[panelIndex];
				if (cells == null) cells = new GameWorld[layout.length];
				// A null slot, meaning fewer than four panels, returns without advancing
				// panelIndex, so the build stays at that slot.
				if (layers == null) return;
				// The first call at each panel only picks its phase. A three-layer panel therefore
				// takes 1 + 4 calls, and a two-layer panel takes 2 calls.
				if (phase == -1) {
					if (layers.length == 3) {
						phase = 1;
					} else {
						phase = 2;
					}
				} else if (phase == 2) {
					// a two-layer panel builds nothing: go on with the next panel
					++panelIndex;
					phase = -1;
				} else if (phase == 1) {
					// An existing GameWorld in the slot is reused; otherwise the new one is
					// stored.
					GameWorld panel = new GameWorld();
					if (cells[panelIndex] != null) {
						panel = cells[panelIndex];
					}

					panel.keyHandler.eventSink = this;
					panel.dispatcher = this;
					// Layer data is cast by position: the first is a SectionLoader, the second an
					// AnimLayer, the third a LevelLayout.
					panel.loadStep(cellIndex, levelData, (SectionLoader) (layers[0]).data, (AnimLayer) (layers[1]).data, (LevelLayout) (layers[2]).data);
					++cellIndex;

					cells[panelIndex] = panel;
					if (cellIndex >= PANEL_LOAD_STEPS) {
						if (showBonus) {
							panel.keyHandler.canAct = true;
						}

						++panelIndex;

						cellIndex = 0;
						phase = -1;

						// After each completed panel, preloads one of two animation pairs, chosen
						// by whether the current level is a boss level.
						AnimationLoader loader = AnimationLoader.getInstance();
						if (Stages.isBoss(PlayerState.getCurrentLevel())) {
							loader.load(2293760);
							loader.load(2293761);
						} else {
							loader.load(2228224);
							loader.load(1966082);
						}
					}
				}
			}
		}
	}

	/**
	 * Needs cells[0] to be non-null, which holds only if layout[0] was a three-layer panel. Also
	 * called from STATE_END when the score screen returns 3, which restarts the stage without
	 * rebuilding the panels.
	 */
	private void finishLoading() {
		currentPanel = cells[0];

		ShadowRenderer.reset();

		for (int index = 0; index < cells.length; ++index)
			if (cells[index] != null) {
				cells[index].loadLevel();
				cells[index].clearKeys();
			}

		applyCurrentPanel();

		StoryEvents.eventCounters = null;
		StoryEvents.requiredCount = levelData.height;

		ScoreDisplay.reset(levelData.height, levelData.palette);
		PlayerState.reset();
		PlayerState.clearState();

		ScoreScreen.setEnemyTarget(levelData.enemyTarget);

		CutsceneDirector.clearQueue();

		StoryEvents.dispatchEvent(levelData.width);

		// Clearing currentMusic after stopping sound makes the next updateSound start its track
		// fresh.
		currentMusic = -1;
		Platform.stopSound();
		FlashEffect.stop();
		GameTimer.clear();
	}

	/**
	 * Must run after every change of currentPanel. It ends the round, keeps the panel disabled
	 * until STATE_CONTINUE enables it, and points StoryEvents at the panel.
	 */
	private void applyCurrentPanel() {
		currentPanel.endRound();
		currentPanel.setEnabled(false);

		StoryEvents.player = currentPanel.getPlayer();
		StoryEvents.stage = currentPanel;

		PlayerState.reset();
	}

	/**
	 * Returns 1 in the menu state, 2 or 3 when the score screen finishes, otherwise 0.
	 */
	public final int updateFrame(int dt) {
		// State switcher
		if (nextState != -1) {
			GameEngine engine = this;

			// A transition takes a whole call of its own: its side effects run, state is
			// committed, and 0 is returned without adding dt to the accumulator.
			switch (nextState) {
				case STATE_NEWROUND:
					// Transition into the round
					ScreenTransition.start(ScreenTransition.TYPE_SHRINK, 600, 0x2D001D);
					engine.applyCurrentPanel();
					break;
				case STATE_CONTINUE:
					engine.currentPanel.setEnabled(true);
					break;
				case STATE_CUTSCENE:
					engine.currentPanel.setEnabled(false);
					break;
				case STATE_PANEL_ENTER:
					// selectedIndex 0 or above enters that built cell and -1 enters previousPanel;
					// any other negative value keeps currentPanel.
					if (engine.selectedIndex >= 0) {
						engine.currentPanel = engine.cells[engine.selectedIndex];
					} else if (engine.selectedIndex == -1) {
						engine.currentPanel = engine.previousPanel;
					}
					ScreenTransition.start(ScreenTransition.TYPE_TILE_FILL_OUT, 400, 0xFFFFFF);
					MessageOverlay.hide();
					engine.applyCurrentPanel();
					break;
				case STATE_PANEL_LEAVE:
					engine.currentPanel.setEnabled(false);
					ScreenTransition.start(ScreenTransition.TYPE_TILE_FILL_IN, 400, 0xFFFFFF);
					break;
				default:
					break;
			}

			engine.state = engine.nextState;
			engine.nextState = -1;

			// Soft keys and sound are refreshed after the commit because both depend on the new
			// state.
			engine.currentPanel.clearKeys();
			engine.updateSoftKeys();
			engine.updateSound();
			return 0;
		}

		// Reset requested by resume() or reset()
		if (needsReset) {
			updateSoftKeys();
			needsReset = false;
		}

		// Run the game engine at about 60fps
		frameAccumulator += dt;
		// For example, two calls with dt 10 give 10 (return) and then 20, so one step runs with dt
		// 20. After a 1000 ms stall the step runs with 333, and the rest is dropped because the
		// accumulator is zeroed.
		if (frameAccumulator < 16) {
			// Not enough time has passed yet
			return 0;
		} else {
			if (frameAccumulator > 333)
				dt = 333;
			else {
				dt = frameAccumulator;
			}

			frameAccumulator = 0;

			// Ages each live effect entry: field 1 falls by 64 and field 2 grows by dt. visible
			// ends true if any entry is alive, and when none is alive the array is dropped.
			if (EffectRenderer.activeEntries != null) {
				EffectRenderer.visible = false;
				for (int index = 0; index < EffectRenderer.activeEntries.length; ++index) {
					boolean active;
					if (!EffectRenderer.isEntryAlive(index)) {
						active = false;
					} else {
						EffectRenderer.activeEntries[index][1] -= 64;
						EffectRenderer.activeEntries[index][2] += dt;
						active = true;
					}

					// Once visible is true it stays true for the rest of the loop.
					EffectRenderer.visible = !EffectRenderer.visible ? active : EffectRenderer.visible;
				}

				if (!EffectRenderer.visible) {
					EffectRenderer.activeEntries = null;
				}

				if (PlayerState.getCombo() > 1) {
					EffectRenderer.countdownBack.update(dt);
					EffectRenderer.countdownTimer += dt;
				}
			}

			switch (state) {
				case STATE_NEWROUND:
				case STATE_PANEL_ENTER:
					currentPanel.update(dt);
					// An advance result of 2 means the transition has finished, so play continues.
					if (ScreenTransition.advance(dt) == 2) {
						nextState = STATE_CONTINUE;
					}
					return 0;
				case STATE_NEWSTORY:
				case STATE_CUTSCENE:
					currentPanel.update(dt);
					ShadowRenderer.update(dt, currentPanel.getPlayer());
					// Any result other than -1 means the cutscene has finished.
					if (CutsceneDirector.tick(dt) != -1) {
						nextState = STATE_CONTINUE;
					}
					return 0;
				case STATE_CONTINUE:
					// A requested cutscene starts on the next play frame; STATE_CUTSCENE then
					// disables the panel when it is committed.
					if (cutsceneRequested) {
						CutsceneDirector.start(currentPanel.map);
						cutsceneRequested = false;
						nextState = STATE_CUTSCENE;
						return 0;
					} else {
						playTime += dt;
						currentPanel.update(dt);
						ShadowRenderer.update(dt, currentPanel.getPlayer());
						MessageOverlay.tick(dt);
						Timer.tick();
						FlashEffect.update(dt);
					}
					return 0;
				case STATE_MENU:
					return 1;
				case STATE_END:
					currentPanel.update(dt);

					int result;
					// Score screen results: 2 returns 2, 4 returns 3, 3 restarts the stage, and
					// anything else returns 0.
					if ((result = ScoreScreen.update(dt)) == 2) return 2;
					if (result == 4) return 3;
					if (result == 3) {
						nextState = STATE_NEWROUND;
						finishLoading();
					}

					return 0;
				case STATE_PANEL_LEAVE:
					currentPanel.update(dt);
					if (ScreenTransition.advance(dt) == 2) {
						nextState = STATE_PANEL_ENTER;
					}
					return 0;
				default:
					return 0;
			}
		}
	}

	public final void resume() {
		currentPanel.clearKeys();
		needsReset = true;
		currentMusic = -1;
		GameMidlet.instance.initTiming();
		// Only the menu state is left on resume, going straight to play.
		if(state == STATE_MENU) {
			nextState = STATE_CONTINUE;
		}
	}

	public final void reset() {
		playTime = 0;
		needsReset = true;
		PlayerState.clearState();
		// State -1 lets startStage run again, and the pending STATE_NEWROUND is committed on the
		// next updateFrame.
		this.state = -1;
		this.nextState = STATE_NEWROUND;
	}

	private void updateSoftKeys() {
		Platform.clearSoftKeys();

		switch(state) {
			case STATE_CONTINUE:
				Platform.setSoftKey(9, 0);
				return;
			case STATE_END:
				ScoreScreen.applyMode();
				break;
			default:
				break;
		}
	}

	/**
	 * Handles panel commands: 101 shows the story message, 102 requests a cutscene, 103 completes
	 * the stage, 104 fails it, 105 leaves the panel, 106 stops music and 107 reselects it.
	 */
	public final void onCommand(int command, Actor sender) {
		switch (command) {
			case 101:
				MessageOverlay.show(StoryEvents.storyName, StoryEvents.storyDelay);
				return;
			case 102:
				cutsceneRequested = true;
				return;
			case 103:
				// Stage completion is accepted only during play or a cutscene; in other states the
				// command is ignored.
				if(state != STATE_CONTINUE && state != STATE_CUTSCENE) {
					break;
				}
				// playTime is reported to PlayerState and ScoreScreen before it is zeroed.
				PlayerState.onEvent(103, sender, playTime);
				PlayerState.finishStage();
				PlayerState.updateRecords();
				ScoreScreen.addPending(playTime);
				ScoreScreen.enterState(1);
				nextState = STATE_END;
				PlayerState.selectNextStage();
				if(PlayerState.complete) {
					PlayerState.onGameComplete();
				}

				playTime = 0;
				return;
			case 104:
				if(state != STATE_CONTINUE && state != STATE_CUTSCENE) {
					break;
				}
				Platform.stopSound();
				PlayerState.reset();
				ScoreScreen.enterState(5);
				nextState = STATE_END;

				playTime = 0;
				return;
			case 105:
				// The leave transition is always scheduled. With a non-null sender selectedIndex
				// is unchanged, so its earlier value decides which panel STATE_PANEL_ENTER picks.
				nextState = STATE_PANEL_LEAVE;
				if(sender == null) {
					// Go back to the previous panel
					if(previousPanel == null) {
						System.out.println("[ERROR] We have no where to return to (mPreviousEngine == null)");
						previousPanel = currentPanel;
					}
					selectedIndex = -1;
					return;
				}
				break;
			case 106:
				Platform.stopSound();
				currentMusic = -1;
				return;
			case 107:
				updateSound();
				return;
			default:
				break;
		}
	}

	/**
	 * Turns actor messages into score tallies and story events; messages 4, 6 and 9 do nothing.
	 */
	public final void onMessage(int message, Actor sender) {
		switch(message) {
			case 1:
				ChargeLimiter.addEnergy(sender.bonus);
				return;
			case 2:
				ScoreScreen.addBonusB();
				return;
			case 3:
				ScoreScreen.addCollectedItem();
				PlayerState.onEvent(message, sender, playTime);
				return;
			case 4:
				return;
			case 5:
			case 7:
				ScoreScreen.addBeatenEnemy();
				PlayerState.onEvent(message, sender, playTime);
				return;
			case 6:
				return;
			case 8:
				// Counts a spawn only for an active sender: type 2 counts as an item and type 7 as
				// a bonus.
				if(sender.active) {
					int type;
					if((type = sender.type) == 2) {
						ScoreScreen.addSpawnedItem();
						return;
					}
					if(type != 4 && type == 7) {
						ScoreScreen.addSpawnedBonus();
						return;
					}
				}
				break;
			case 9:
				return;
			case 10:
				ScoreScreen.addCollectedBonus();
				PlayerState.onEvent(message, sender, playTime);
				return;
			case 11:
				StoryEvents.dispatchEvent(sender.planet.landEvent);
				return;
			case 12:
				StoryEvents.dispatchEvent(sender.planet.poundEvent);
				// Message 12 also rewinds the current panel's map after dispatching the pound
				// event.
				currentPanel.map.rewind();
				break;
			default:
				break;
		}
	}

	/** Makes sure each listed resource is loaded, then clears its flag in the loader's cache. */
	private static void clearTableEntries() {
		// The -1 entries are placeholders that the loop skips.
		int ids[] = {
			1638408, 1638409, 1638411, 1638412, 1638418, 1638419, 1638401
			, 1638402, 1638413, 1638414, -1, -1, 1638407, 1638415,
			-1, 1638410, 1638403, 1638404, -1, -1, 1638416, -1,
			-1, -1, 1507328, 1507329, 1900546, 1966080, 1966081, 1966082,
			786435, 851968, 851969, 851970, 851971, 851972
		};

		AnimationLoader loader = AnimationLoader.getInstance();
		for(int index = 0; index < ids.length; ++index) {
			int id = ids[index];
			if(id != -1) {
				// A resource is loaded only if the cache does not already hold it; its flag is
				// then cleared.
				if(!(loader.cache != null && loader.cache.get(id) != null)) {
					loader.load(id);
				}
				IntObjectMap cache = loader.cache;
				// findSlot returns a negative position when the id is absent, and the flag array
				// is indexed by slot and then position.
				int slot = cache.hashSlot(id);
				int position;
				if((position = cache.findSlot(slot, id)) >= 0) {
					cache.flags[slot][position] = false;
				}
			}
		}
	}

	/**
	 * STATE_CONTINUE, STATE_NEWSTORY and unlisted states leave desiredSound at -1, so they stop
	 * the sound, as does the menu state.
	 */
	public final void updateSound() {
		// Get desired sound
		int desiredSound = -1;
		switch(state) {
			case -1:
			case STATE_NEWROUND:
				desiredSound = -1;
				break;
			case STATE_MENU:
				currentMusic = -1;
				break;
			case STATE_END:
				desiredSound = SONG_GAMEOVER;
				break;
			case STATE_CUTSCENE:
				// In a cutscene the current track keeps playing; with no track, nothing starts.
				if(currentMusic == -1) {
					if(currentMusic == SONG_GAMEOVER) {
						return;
					}
					break;
				}
				desiredSound = currentMusic;
				break;
			case STATE_PANEL_ENTER:
			case STATE_PANEL_LEAVE:
				// Keep the current music playing
				desiredSound = currentMusic;
				break;
			default:
				break;
		}

		if(desiredSound == -1) {
			Platform.stopSound();
		} else if(desiredSound != currentMusic) {
			Platform.playSound(desiredSound, -1);
		}
		currentMusic = desiredSound;
	}
}
