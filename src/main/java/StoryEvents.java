/*
 * A scripted story engine that runs one step per integer key given to dispatchEvent, either
 * directly or through setCurrentActor, which passes an actor's targetX. Steps act on sprites found
 * by stage.findSprite and on triggers found by findTrigger, queue camera shots and delays for
 * CutsceneDirector, and start story text through startStory. Per-key progress lives in
 * eventCounters as {key, count} pairs: eventEnd increments a count and getEventCount reads it, so
 * repeated dispatches of one key walk through numbered stages. Several steps chain by calling
 * dispatchEvent again, which overwrites the shared eventKey. The player, stage and currentActor
 * fields must be set before any dispatch.
 */
import java.util.Vector;

public final class StoryEvents
{
	/**
	 * Key that case -997 dispatches once the player lands; case 93001 sets it.
	 */
	private static int      pendingEvent;
	/**
	 * Latch used by case -997 so pendingEvent fires once per landing; it clears whenever the
	 * player is not landed.
	 */
	private static boolean waitingForPlayer;
	/**
	 * Parallel trigger id arrays stored by setupScene; onIds[i] pairs with offIds[i], and
	 * setupScene refuses arrays of unequal length, so both can be indexed by the same i.
	 */
	private static int[]    onIds, offIds, hideIds;
	/**
	 * Keys dispatched when every on trigger has been used (nextEvent, from case -992) or when the
	 * scene timer fires (finalEvent, from case -993); -1 reaches the default case and does
	 * nothing.
	 */
	private static int      nextEvent, finalEvent;
	static Actor       currentActor;
	static Actor       player;
	static GameWorld         stage;
	/**
	 * Key of the step now running; every counter helper matches rows by it, so a nested
	 * dispatchEvent call changes which row later counter calls touch.
	 */
	private static int      eventKey;
	/**
	 * Threshold the collect-style steps compare their pickup count against.
	 */
	static int requiredCount;
	/**
	 * Rows of {eventKey, count}; null until the first eventEnd, then grown by one row for each new
	 * key, and never shrunk here.
	 */
	static int[][]     eventCounters;
	/**
	 * Story text and duration kept by startStory before it sends command 101 to the dispatcher.
	 */
	static String  storyName;
	static int     storyDelay;

	/**
	 * Hands ShadowRenderer every trigger carrying each of the given ids, not just the first one
	 * findTrigger would return. With ids {19030} and three matching triggers, the inner loop runs
	 * three times, count ends at 3, and the restore loop covers the last three vector entries.
	 * Empty ids pass an empty array.
	 */
	private static final void collectTriggers( final int[] ids ) {
		final Vector results = new Vector( );

		for ( int i = 0; i < ids.length; i++ ) {
			int count = 0;
			final int id = ids[i];
			GravityField trigger;

			// findTrigger only returns the first match, so each match is renamed to -1 to let the
			// next call reach the following one; the loop stops once no trigger with this id is
			// left.
			while ( ( trigger = findTrigger( id ) ) != null ) {
				results.addElement( trigger );
				trigger.id = -1;
				++count;
			}

			// Puts the real id back on just the count entries added for this id, which sit at the
			// end of the vector.
			for ( int j = results.size() - count; j < results.size(); ++j ) {
				final GravityField found = (GravityField)results.elementAt( j );
				found.id = id;
			}
		}

		// Copied into a typed array because Vector holds plain Objects.
		final GravityField[] pieces = new GravityField[results.size()];

		for ( int i = 0; i < results.size(); ++i ) {
			pieces[i] = (GravityField)results.elementAt( i );
		}

		// The renderer's previous set is cleared before the new triggers are given to it.
		ShadowRenderer.reset();
		ShadowRenderer.setSpriteStates( pieces );
	}

	/**
	 * Same gather-and-restore scheme as collectTriggers, but over sprites matched by pathId
	 * through stage.findSprite; the array goes to ShadowRenderer.setSprites.
	 */
	private static final void collectSprites( final int[] ids ) {
		final Vector results = new Vector( );

		for ( int i = 0; i < ids.length; i++ ) {
			int count = 0;
			final int id = ids[i];
			Actor sprite;

			while ( ( sprite = stage.findSprite( id ) ) != null ) {
				results.addElement( sprite );
				// Hiding the tag makes the next findSprite call return a different sprite; the
				// loop below restores it.
				sprite.pathId = -1;
				++count;
			}

			for ( int j = results.size() - count; j < results.size(); ++j ) {
				final Actor found = (Actor)results.elementAt( j );
				found.pathId = id;
			}
		}

		final Actor[] list = new Actor[results.size()];

		for ( int i = 0; i < results.size(); ++i ) {
			list[i] = (Actor)results.elementAt( i );
		}

		ShadowRenderer.reset();
		ShadowRenderer.setSprites( list );
	}

	/**
	 * Chooses player state 1 when facing is 0 and state 2 otherwise.
	 */
	private static final void toggleMovement() {
		if ( player.facing == 0 ) {
			player.setState( 1 );
		} else {
			player.setState( 2 );
		}
	}

	/**
	 * Shared goal-reached step: deactivates the player and puts it at the centre of the planet it
	 * is on, stops it, and sets state 1 directly before sending command 107 and playing the sound.
	 */
	private static final void resetPlayerState() {
		final GravityField region = player.planet;
		final int       px     = region.planetX;
		final int       py     = region.planetY;
		player.setActive( false );
		player.setPosition( px, py );
		player.stop();
		player.state = 1;
		stage.sendCommand( 107 );
		Platform.playSound( 131072, -1 );
	}

	/**
	 * Ends any queued camera run on the player, then tags sprite 6666 with pathId -994 and spawns
	 * a helper whose targetX is -994 and delay 100, so that dispatching the helper runs case -994
	 * and removes every -994 sprite, 6666 included.
	 */
	private static final void spawnMarker( final int pathId ) {
		clearPlayerView();
		final Actor sprite = stage.findSprite( 6666 );
		Actor marker;
		// A missing 6666 sprite throws here, and the catch in dispatchEvent prints it before the
		// helper is spawned.
		sprite.pathId = -994;
		( marker = stage.spawnSprite( 6, null ) ).targetX = -994;
		marker.delay = 100;
	}

	/**
	 * Like spawnMarker for sprite 1111 with key -995, except the camera queue is left alone; case
	 * -995 then plays its staged sequence on the tagged sprite.
	 */
	private static final void spawnAlertMarker( final int pathId ) {
		final Actor   sprite = stage.findSprite( 1111 );
		Actor marker;
		sprite.pathId = -995;
		( marker = stage.spawnSprite( 6, null ) ).targetX = -995;
		marker.delay = 100;
	}

	/**
	 * Undoes what case -992 does on completion: each on trigger is enabled again with its off
	 * partner disabled, hide triggers are enabled, the -993 timer sprite is deactivated and
	 * GameTimer is cleared. Cases -993 and 20400 call it.
	 */
	private static final void activateTriggers() {
		for ( int i = 0; i < onIds.length; ++i ) {
			findTrigger( onIds[i] ).enabled = true;
			findTrigger( offIds[i] ).enabled = false;
		}

		for ( int i = 0; i < hideIds.length; ++i ) {
			findTrigger( hideIds[i] ).enabled = true;
		}

		stage.findSprite( -993 ).setActive( false );
		GameTimer.clear();
	}

	/**
	 * Arms a landing scene of on/off trigger pairs with a timer. A non-positive delay or arrays of
	 * unequal length print an IllegalArgumentException trace and return before any field changes.
	 */
	private static final void setupScene( final int[] on, final int[] off, final int[] hide, final int delay, final int next, final int end ) {
		if ( delay <= 0 || on.length != off.length ) {
			new IllegalArgumentException().printStackTrace();
			return;
		}

		StoryEvents.onIds = on;
		StoryEvents.offIds = off;
		StoryEvents.hideIds = hide;
		StoryEvents.nextEvent = next;
		StoryEvents.finalEvent = end;

		// Each on trigger gets poundEvent -992, the case that swaps it for its partner, and each
		// off trigger is moved onto its on trigger's position and disabled until then.
		for ( int i = 0; i < on.length; ++i ) {
			final GravityField ot = findTrigger( on[i] );
			final GravityField ft = findTrigger( off[i] );
			ot.poundEvent = -992;
			ft.setPosition( ot.planetX, ot.planetY );
			ot.enabled = true;
			ft.enabled = false;
		}

		Actor timer;

		// The timer sprite is spawned only when none tagged -993 exists; an existing one keeps its
		// old delay.
		if ( ( timer = stage.findSprite( -993 ) ) == null ) {
			timer = stage.spawnSprite( 6, null );
			timer.pathId = -993;
			timer.targetX = -993;
			timer.delay = delay;
		}

		// The timer starts inactive in both branches; case -992 activates it once the first round
		// of pairs is finished.
		timer.setActive( false );
	}

	/**
	 * Acts only while the timer sprite is active: it awards points, stops that timer, shows
	 * newTrigger, recolours the player's planet and counts one confirmation under key 25999, which
	 * ends the puzzle at 9.
	 */
	private static final void confirmSelection( final int timerId, final int newTrigger ) {
		Actor sprite;

		if ( ( sprite = stage.findSprite( timerId ) ).active ) {
			sendPlayerPosition( 200 );
			sprite.setActive( false );
			stage.findSprite( newTrigger ).setActive( true );
			player.planet.color = -8380384;
			// This nested dispatch leaves eventKey at 25999 when the caller resumes.
			dispatchEvent( 25999 );
		}
	}

	/**
	 * Staged cycle for one branch, driven by the counter of the current key (25201 to 25209): tick
	 * 1 shows and restarts hideTag, 5 disables showTrigger and shows solid, 11 hides both, 15
	 * re-enables the trigger and shows tag. Other ticks do nothing.
	 */
	private static final void handleBranch( final int showTrigger, final int hideTag, final int tag, final int solid ) {
		eventEnd();

		if ( getEventCount() == 1 ) {
			Actor sprite;
			( sprite = stage.findSprite( hideTag ) ).setActive( true );
			sprite.restart();
		} else if ( getEventCount() == 5 ) {
			findTrigger( showTrigger ).enabled = false;
			stage.findSprite( solid ).setActive( true );
		} else if ( getEventCount() == 11 ) {
			stage.findSprite( hideTag ).setActive( false );
			stage.findSprite( solid ).setActive( false );
		} else if ( getEventCount() == 15 ) {
			findTrigger( showTrigger ).enabled = true;
			stage.findSprite( tag ).setActive( true );
			currentActor.setActive( false );
			// Back to 0 so the next dispatch is tick 1 and the cycle starts over; the tag sprite
			// shown here is the timer that confirmSelection checks for the same branch.
			setEventCount( 0 );
		}
	}

	/**
	 * Flashes a trigger: every tick swaps its colour by the parity of the count, so tick 1 gets
	 * 8421504 and tick 2 gets -8323073.
	 */
	private static final void toggleHighlight( final int trigger ) {
		eventEnd();
		final int count = getEventCount();

		if ( count % 2 == 0 ) {
			findTrigger( trigger ).color = -8323073;
		} else {
			findTrigger( trigger ).color = 8421504;
		}

		// After 39 ticks the counter returns to 0 and currentActor stops, so a later activation
		// flashes from tick 1 again.
		if ( count == 39 ) {
			setEventCount( 0 );
			currentActor.setActive( false );
		}
	}

	/**
	 * Spawns a type-7 sprite that takes the source's velocity, position and radius, with shield 5.
	 * Its targetX is the source's targetY, so the clone dispatches that key; case 12005 overrides
	 * it after the call.
	 */
	private static final Actor cloneSprite( final Actor source ) {
		final int[] frames = { 2424832, -1, 2490368, 2490368 };
		final Actor clone = stage.spawnSprite( 7, frames );
		stage.sendSpriteEvent( 8, clone );
		clone.setVelocity( source.velX, source.velY );
		clone.setPosition( source.posX, source.posY );
		clone.radius = source.radius;
		clone.shield = 5;
		clone.targetX = source.targetY;
		return clone;
	}

	/**
	 * Deactivates sprites tagged pathTag until findSprite returns null for that tag.
	 */
	private static final void removeSprites( final int pathTag ) {
		Actor sprite;

		while ( ( sprite = stage.findSprite( pathTag ) ) != null ) {
			sprite.deactivate();
		}
	}

	/**
	 * Spawns count bonus rings, each launched from a random angle around the player's planet and
	 * bound to it under gravity; a count of 0 or less spawns none.
	 */
	private static final void spawnRing( int count ) {
		final int[] frames = { 851969, -1, 851970, 851970 };

		// The pre-decrement makes the body run exactly count times: with 3, it runs for 2, 1 and
		// 0.
		while ( --count >= 0 ) {
			Actor ring;
			( ring = stage.spawnSprite( 1, frames ) ).bonus = 1;
			ring.radius = 960;
			stage.sendSpriteEvent( 8, ring );
			// Placing the ring and applying gravity comes before setPlanet and launch, so the
			// launch starts from the planet's surface offset.
			placeSprite( ring, player.planet, Geometry.random( 360 ) );
			ring.setPlanet( player.planet );
			ring.underGravity = true;
			ring.launch( 80000 );
			ring.turnCooldown = 1000;
		}
	}

	/**
	 * Points the map camera back at the player.
	 */
	private static final void refreshStage() {
		stage.map.setCamera( player );
	}

	/**
	 * Adds 200 bonus points and queues an EffectRenderer entry of {x, y, 0} followed by the digits
	 * that writeDigits(200) leaves in digitBuffer. If writeDigits returns 3, the array has 6 slots
	 * and slots 3 to 5 take the digits.
	 */
	private static final void sendPlayerPosition( final int zoom ) {
		PlayerState.addBonusPoints( 200, true );
		final Actor target = player;
		final int[] data = new int[3 + EffectRenderer.writeDigits( 200 )];
		data[0] = target.posX;
		data[1] = target.posY;
		data[2] = 0;

		for ( int i = 0; i < data.length - 3; ++i ) {
			data[i + 3] = EffectRenderer.digitBuffer[i];
		}

		EffectRenderer.addEntry( data );
	}

	/**
	 * Sets ChargeLimiter.energy, capped at 5: level 3 gives 3, level 8 gives 5.
	 */
	private static final void setDifficulty( final int level ) {
		ChargeLimiter.energy = Math.min( level, 5 );
	}

	/**
	 * Places s at the given angle around field's centre: each unit-circle value from Geometry is
	 * multiplied by 64 and then arithmetically shifted right by 8, which is a floor division by 4;
	 * a cos of 256 gives an x offset of 64. applyGravity then acts on the placed sprite.
	 */
	private static final void placeSprite( final Actor s, final GravityField field, final int angle ) {
		final int cos    = Geometry.cos( angle );
		final int sin    = Geometry.sin( angle );
		final int x      = cos << 6 >> 8;
		final int y      = sin << 6 >> 8;
		s.setPosition( x + field.planetX, y + field.planetY );
		field.applyGravity( s );
	}

	/**
	 * Linear scan over the first stage.objects.count entries that returns the first trigger with
	 * this id, or null. Callers that dereference the result throw on a missing id, and the catch
	 * in dispatchEvent prints it.
	 */
	private static final GravityField findTrigger( final int id ) {
		for ( int i = 0; i < stage.objects.count; ++i ) {
			if ( stage.objects.entries[i].id == id ) {
				return stage.objects.entries[i];
			}
		}

		return null;
	}

	// Counter of the event currently being dispatched, 0 if it has none yet
	private static final int getEventCount() {
		// A null table ends the loop at once, so a counter read before any eventEnd gives 0.
		for ( int i = 0; StoryEvents.eventCounters != null && i < StoryEvents.eventCounters.length; ++i ) {
			if ( StoryEvents.eventCounters[i][0] == StoryEvents.eventKey ) {
				return StoryEvents.eventCounters[i][1];
			}
		}

		return 0;
	}

	/**
	 * Overwrites the current key's count only when its row already exists; with no row it does
	 * nothing, unlike eventEnd, which creates one.
	 */
	private static final void setEventCount( final int level ) {
		for ( int i = 0; StoryEvents.eventCounters != null && i < StoryEvents.eventCounters.length; ++i ) {
			if ( StoryEvents.eventCounters[i][0] == StoryEvents.eventKey ) {
				StoryEvents.eventCounters[i][1] = level;
			}
		}
	}

	// Increments the counter of the current event, adding an entry when missing
	private static final void eventEnd() {
		// ScoreDisplay is sent the count plus one before the table changes, which matches the
		// value stored below: a count of 4 reports 5.
		ScoreDisplay.updateCount( getEventCount() + 1, StoryEvents.eventKey );

		for ( int i = 0; StoryEvents.eventCounters != null && i < StoryEvents.eventCounters.length; ++i ) {
			if ( StoryEvents.eventCounters[i][0] == StoryEvents.eventKey ) {
				++StoryEvents.eventCounters[i][1];
				return;
			}
		}

		// The first counted key of all creates the table with a count of 1.
		if ( StoryEvents.eventCounters == null ) {
			StoryEvents.eventCounters = new int[][] { { StoryEvents.eventKey, 1 } };
			return;
		}

		// A key not yet in the table gets a copy one row longer, with the old row arrays reused
		// and the new row starting at 1.
		final int[][] temp = new int[StoryEvents.eventCounters.length + 1][];

		for ( int i = 0; i < StoryEvents.eventCounters.length; ++i ) {
			temp[i] = StoryEvents.eventCounters[i];
		}

		temp[StoryEvents.eventCounters.length] = new int[] { StoryEvents.eventKey, 1 };
		StoryEvents.eventCounters = temp;
	}

	/**
	 * Zeroes the current key's count but keeps its row, so the next eventEnd gives 1.
	 */
	private static final void resetEventCount() {
		for ( int i = 0; StoryEvents.eventCounters != null && i < StoryEvents.eventCounters.length; ++i ) {
			if ( StoryEvents.eventCounters[i][0] == StoryEvents.eventKey ) {
				StoryEvents.eventCounters[i][1] = 0;
			}
		}
	}

	/**
	 * Stores the story text and duration, then sends command 101 to the stage dispatcher and
	 * resets the message overlay timer; several steps pass -1 as the duration.
	 */
	private static final void startStory( final String name, final int delay ) {
		StoryEvents.storyName = name;
		StoryEvents.storyDelay = delay;
		stage.dispatcher.onCommand( 101, null );
		MessageOverlay.resetTimer();
	}

	/**
	 * A null target, such as a sprite id missing from the stage, prints an Error trace and skips
	 * just this shot, so the rest of the step still runs.
	 */
	private static final void addCamera( final Actor target, final boolean zoomOut ) {
		if ( target == null ) {
			new Error( "[ERROR] Triggers.addStoryCamera() recieved an invalid object." ).printStackTrace();
		} else {
			CutsceneDirector.enqueue( target, zoomOut );
		}
	}

	/**
	 * Zero or negative durations queue nothing.
	 */
	private static final void addDelay( final int duration ) {
		if ( duration <= 0 ) {
			return;
		}

		CutsceneDirector.enqueueDelay( duration );
	}

	/**
	 * Queues a last shot on the player and flushes the queue to the stage, so every cutscene built
	 * before it ends on the player.
	 */
	private static final void clearPlayerView() {
		addCamera( player, false );
		CutsceneDirector.flushQueue( stage );
	}

	/**
	 * Starts the level-end sequence: it spawns a helper with targetX -99 and delay 50, whose case
	 * -99 counts three ticks and then completes the level; nothing is spawned while
	 * findSprite(-99) finds a sprite.
	 */
	private static final void addEndMarker() {
		if ( stage.findSprite( -99 ) == null ) {
			final Actor actor = currentActor;

			if ( actor != null ) {
				// Setting currentActor's targetX to -1 makes any later setCurrentActor on it reach
				// the default case instead of re-running its step.
				actor.targetX = -1;
			}

			Actor sprite;
			( sprite = stage.spawnSprite( 6, null ) ).targetX = -99;
			sprite.delay = 50;
		}
	}

	/**
	 * Public entry: stores the actor, which many steps then deactivate or retag, and dispatches
	 * its targetX.
	 */
	public static final void setCurrentActor( final Actor actor ) {
		currentActor = actor;
		dispatchEvent( actor.targetX );
	}

	// Runs the scripted step bound to the given event key
	public static final void dispatchEvent( final int eventKey ) {
		// Stored before the switch so the counter helpers see this key; nested dispatches below
		// overwrite it.
		StoryEvents.eventKey = eventKey;

		// Any exception in a step, for instance a null from findSprite or findTrigger, is caught
		// below and printed, and the rest of that step is skipped.
		try {
			switch ( StoryEvents.eventKey ) {
				case -997: {
					// Polled through the watcher sprite spawned by case 93001: the first poll
					// after the player lands dispatches pendingEvent, and any poll while airborne
					// re-arms the latch.
					if ( player.isLanded() ) {
						if ( !waitingForPlayer ) {
							waitingForPlayer = true;
							dispatchEvent( pendingEvent );
						}
					} else {
						waitingForPlayer = false;
					}

					break;
				}

				case -996: {
					// Removes the dispatching actor and hides the message overlay.
					currentActor.deactivate();
					MessageOverlay.hide();
					break;
				}

				case -995: {
					// Staged sequence for spawnAlertMarker's helper: tick 1 points the camera at
					// the marker and sends command 106, ticks 8 and 18 swap its frames and call
					// setState with the marker's own state, tick 18 also sends command 107, and
					// tick 28 ends the level.
					eventEnd();
					final Actor marker = stage.findSprite( -995 );

					if ( getEventCount() == 1 ) {
						stage.map.setCamera( marker );
						stage.sendCommand( 106 );
					} else if ( getEventCount() == 8 ) {
						marker.setFrames( new int[] { 2293760 } );
						marker.setState( marker.state );
					} else if ( getEventCount() == 18 ) {
						marker.setFrames( new int[] { 2293761 } );
						marker.setState( marker.state );
						stage.sendCommand( 107 );
					} else if ( getEventCount() == 28 ) {
						currentActor.setActive( false );
						addEndMarker();
					}

					break;
				}

				case -994: {
					// Fired by helpers from spawnMarker and case 4; it removes every sprite tagged
					// -994.
					removeSprites( -994 );
					break;
				}

				case -993: {
					// The scene timer ran out: the trigger pairs are re-armed and the scene's
					// finalEvent runs.
					activateTriggers();
					dispatchEvent( finalEvent );
					break;
				}

				case -992: {
					// Counts one landing on an on trigger; the count rises on every dispatch,
					// whether or not a pair matched below.
					eventEnd();

					for ( int i = 0; i < onIds.length; ++i ) {
						GravityField trigger;

						// Only the pair whose on trigger is the player's planet swaps to its off
						// trigger, and the break stops after that first match.
						if ( ( trigger = findTrigger( onIds[i] ) ) == player.planet ) {
							trigger.enabled = false;
							findTrigger( offIds[i] ).enabled = true;
							break;
						}
					}

					// Once the count equals the number of pairs, every pair is used: with two
					// pairs, as in case 20001, the second landing resets the count, starts the
					// timer, hides the hide triggers and dispatches nextEvent.
					if ( getEventCount() == onIds.length ) {
						resetEventCount();
						Actor timer;
						( timer = stage.findSprite( -993 ) ).setActive( true );
						GameTimer.setTarget( timer );

						for ( int i = 0; i < hideIds.length; ++i ) {
							findTrigger( hideIds[i] ).enabled = false;
						}

						dispatchEvent( nextEvent );
					}

					break;
				}

				case -99: {
					// Level-end ticks: 1 clears shadows and the score display and returns the
					// camera to the player, 2 walks the player the way it faces and advances it by
					// ten updates of 25, and 3 completes the level.
					eventEnd();

					if ( getEventCount() == 1 ) {
						ShadowRenderer.reset();
						ScoreDisplay.reset( 0, new int[] { 0 } );
						clearPlayerView();
					} else if ( getEventCount() == 2 ) {
						if ( player.facing == 0 ) {
							player.moveLeft();
						} else {
							player.moveRight();
						}

						for ( int i = 0; i < 10; ++i ) {
							player.update( 25 );
						}
					} else if ( getEventCount() == 3 ) {
						stage.completeLevel();
						currentActor.setActive( false );
					}

					break;
				}

				case 1: {
					// Completes the level at once, without the -99 sequence.
					stage.completeLevel();
					break;
				}

				case 2: {
					cloneSprite( currentActor );
					break;
				}

				case 3: {
					// Launches the player with 15000 and sets state 50.
					player.launch( 15000 );
					player.setState( 50 );
					break;
				}

				case 4: {
					// Disables the planet the player stands on and spawns an attached anchor
					// sprite at its centre. Both the anchor and a helper with delay 1000 are
					// tagged -994, so the helper's case -994 later removes the anchor too.
					final GravityField field = player.planet;
					field.enabled = false;
					Actor anchor;
					( anchor = stage.spawnSprite( 5, new int[] { 2228224 } ) ).pathId = -994;
					anchor.setPosition( field.planetX, field.planetY );
					anchor.attached = true;
					Actor marker;
					( marker = stage.spawnSprite( 6, null ) ).pathId = -994;
					marker.targetX = -994;
					marker.delay = 1000;
					break;
				}

				case 5: {
					break;
				}

				case 6: {
					// Starts the story text and switches off the dispatching actor.
					startStory( Platform.getText( -2 ), 15000 );
					currentActor.setActive( false );
					break;
				}

				case 200: {
					// Intro cutscene: camera shots and a delay are queued, clearPlayerView plays
					// them and returns to the player, and the story starts with no positive
					// duration.
					addCamera( stage.findSprite( 202 ), true );
					addDelay( 600 );
					Platform.getText( -2 );
					addCamera( stage.findSprite( 1111 ), false );
					Platform.getText( -2 );
					addCamera( stage.findSprite( 202 ), false );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 71 ), -1 );
					break;
				}

				case 201: {
					// Three-stage sequence; every dispatch awards points before the stage is
					// picked. Each stage retires one sprite and shows the next pair with the
					// camera on it, and cases 212, 222 and 232 then hide those pairs.
					eventEnd();
					sendPlayerPosition( 200 );

					if ( getEventCount() == 1 ) {
						stage.findSprite( 210 ).deactivate();
						stage.findSprite( 211 ).setActive( true );
						stage.findSprite( 212 ).setActive( true );
						stage.map.setCamera( stage.findSprite( 211 ) );
						Platform.getText( -2 );
						clearPlayerView();
					} else if ( getEventCount() == 2 ) {
						stage.findSprite( 220 ).deactivate();
						stage.findSprite( 221 ).setActive( true );
						stage.findSprite( 222 ).setActive( true );
						stage.findSprite( 240 ).setActive( true );
						stage.map.setCamera( stage.findSprite( 221 ) );
					} else if ( getEventCount() == 3 ) {
						stage.findSprite( 230 ).deactivate();
						stage.findSprite( 211 ).setActive( true );
						stage.findSprite( 221 ).setActive( true );
						stage.findSprite( 231 ).setActive( true );
						stage.findSprite( 232 ).setActive( true );
						MessageOverlay.hide();
						stage.map.setCamera( stage.findSprite( 240 ) );
					}

					break;
				}

				case 202: {
					// Removes the dispatching actor and returns the camera to the player.
					currentActor.setActive( false );
					refreshStage();
					break;
				}

				case 212: {
					stage.findSprite( 211 ).setActive( false );
					stage.findSprite( 212 ).setActive( false );
					refreshStage();
					break;
				}

				case 222: {
					stage.findSprite( 221 ).setActive( false );
					stage.findSprite( 222 ).setActive( false );
					refreshStage();
					break;
				}

				case 232: {
					// Hides the third group and starts the alert marker sequence of case -995.
					stage.findSprite( 211 ).setActive( false );
					stage.findSprite( 221 ).setActive( false );
					stage.findSprite( 231 ).setActive( false );
					stage.findSprite( 232 ).setActive( false );
					Platform.getText( -2 );
					Platform.getText( -2 );
					spawnAlertMarker( 1111 );
					break;
				}

				case 266: {
					// Only the first dispatch of this key does anything; later ones only raise its
					// count.
					eventEnd();

					if ( getEventCount() == 1 ) {
						Platform.getText( -2 );
						clearPlayerView();
					}

					break;
				}

				case 1001: {
					// Level intro pattern: camera shots, spawnMarker ending the run on the player
					// and queuing removal of sprite 6666, the story text, and collectSprites
					// giving ShadowRenderer the goal sprites tagged 1002.
					addCamera( stage.findSprite( 1004 ), true );
					addDelay( 2200 );
					addCamera( stage.findSprite( 1009 ), false );
					spawnMarker( 6666 );
					startStory( Platform.getText( 72 ), 7000 );
					collectSprites( new int[] { 1002 } );
					break;
				}

				case 1002: {
					// Goal pattern shared by most levels: reset the player onto its planet and
					// start the -99 end sequence through addEndMarker.
					resetPlayerState();
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 2001: {
					addCamera( stage.findSprite( 2080 ), true );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 73 ), 20000 );
					collectSprites( new int[] { 2002 } );
					break;
				}

				case 2002: {
					// Pickup pattern: each pickup raises this key's count, and retagging the actor
					// to pathId -1 keeps it out of later findSprite(2002) scans.
					eventEnd();
					StoryEvents.currentActor.pathId = -1;

					// With at least requiredCount pickups the exit and trigger 1010 are enabled,
					// the shadow list switches to the exit and a cutscene shows it; each pickup
					// beyond that count runs this block again.
					if ( getEventCount() >= StoryEvents.requiredCount ) {
						final Actor exit = stage.findSprite( 2010 );
						findTrigger( 1010 ).enabled = true;
						exit.setActive( true );
						collectSprites( new int[] { 2010 } );
						addDelay( 600 );
						addCamera( exit, false );
						Platform.getText( -2 );
						clearPlayerView();
					}

					break;
				}

				case 2010: {
					resetPlayerState();
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 3001: {
					addCamera( stage.findSprite( 3002 ), true );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 74 ), 20000 );
					collectSprites( new int[] { 3002 } );
					break;
				}

				case 3003:
				case 3004:
				case 3005: {
					// Each of the three keys keeps its own counter, so each one's first dispatch
					// spawns three rings and dispatches 3080. Only the first of these reaches 3080
					// at count 1 and reveals the exit: after 3003 does, a first 3004 gives 3080 a
					// count of 2, which does nothing.
					eventEnd();

					if ( getEventCount() == 1 ) {
						spawnRing( 3 );
						dispatchEvent( 3080 );
					}

					break;
				}

				case 3080: {
					eventEnd();

					if ( getEventCount() == 1 ) {
						// Exit reveal pattern: enable trigger 1010 and the exit sprite, make the
						// exit the only shadowed sprite, and show it in a cutscene that ends on
						// the player.
						final Actor exit = stage.findSprite( 3100 );
						findTrigger( 1010 ).enabled = true;
						exit.setActive( true );
						collectSprites( new int[] { 3100 } );
						addDelay( 600 );
						addCamera( exit, false );
						Platform.getText( -2 );
						clearPlayerView();
					}

					break;
				}

				case 3100: {
					resetPlayerState();
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 4001: {
					// Same intro pattern with the story duration 20000; the cases for 6001, 7001,
					// 8001, 13001, 14001 and 18001 follow it with their own ids.
					addCamera( stage.findSprite( 4002 ), true );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 75 ), 20000 );
					collectSprites( new int[] { 4003 } );
					break;
				}

				case 4003: {
					eventEnd();
					StoryEvents.currentActor.pathId = -1;

					if ( getEventCount() >= StoryEvents.requiredCount ) {
						// Once the pickups reach requiredCount, triggers 4010 and 4000 and the
						// exit are enabled, the bonus timer is set to 1000 and two shots are
						// queued before the camera returns.
						findTrigger( 4010 ).enabled = true;
						ScoreDisplay.bonusTimer = 1000;
						final Actor exit = stage.findSprite( 4100 );
						findTrigger( 4000 ).enabled = true;
						exit.setActive( true );
						collectSprites( new int[] { 4100 } );
						addDelay( 600 );
						addCamera( stage.findSprite( 4050 ), false );
						Platform.getText( -2 );
						addCamera( exit, false );
						Platform.getText( -2 );
						clearPlayerView();
					}

					break;
				}

				case 4100: {
					resetPlayerState();
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 5001: {
					addCamera( stage.findSprite( 1111 ), false );
					addDelay( 600 );
					addCamera( stage.findSprite( 5200 ), false );
					addDelay( 600 );
					Platform.getText( -2 );
					addCamera( stage.findSprite( 5100 ), false );
					addDelay( 500 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 76 ), 20000 );
					break;
				}

				case 5002: {
					// Normalises the heading to 0..359 for headings down to -360: -90 gives 270.
					final int angle = ( player.heading + 360 ) % 360;
					boolean first = stage.findSprite( 5300 ).active;
					boolean second = stage.findSprite( 5301 ).active;
					boolean third = stage.findSprite( 5302 ).active;
					boolean hit = false;

					// First phase: the 5400-series hints mirror which of the targets 5300 to 5302
					// are still active, and the count moves to 1 so the next dispatch judges the
					// heading.
					if ( getEventCount() == 0 ) {
						eventEnd();
						stage.findSprite( 5400 ).setActive( first );
						stage.findSprite( 5401 ).setActive( second );
						stage.findSprite( 5402 ).setActive( third );
						break;
					}

					// Second phase: the count goes back to 0 for the next round, the hints are
					// hidden, and at most one still-active target is hit if the heading lies in
					// its window (247 to 293, 0 to 45, or 135 to 180).
					if ( getEventCount() == 1 ) {
						setEventCount( 0 );
						stage.findSprite( 5400 ).setActive( false );
						stage.findSprite( 5401 ).setActive( false );
						stage.findSprite( 5402 ).setActive( false );

						if ( first && angle >= 247 && angle <= 293 ) {
							first = false;
							hit = true;
							sendPlayerPosition( 200 );
							stage.findSprite( 5200 ).setActive( false );
							stage.findSprite( 5300 ).setActive( false );
						} else if ( second && angle >= 0 && angle <= 45 ) {
							second = false;
							hit = true;
							sendPlayerPosition( 200 );
							stage.findSprite( 5201 ).setActive( false );
							stage.findSprite( 5301 ).setActive( false );
						} else if ( third && angle >= 135 && angle <= 180 ) {
							third = false;
							hit = true;
							sendPlayerPosition( 200 );
							stage.findSprite( 5202 ).setActive( false );
							stage.findSprite( 5302 ).setActive( false );
						}

						// The locals were cleared for the target just hit, so this check already
						// counts it. Clearing all three removes the 5999 shots and starts the
						// alert marker; a hit that leaves targets up starts the 5100 shot run
						// instead.
						if ( !first && !second && !third ) {
							removeSprites( 5999 );
							stage.findSprite( 5100 ).setActive( false );
							addCamera( stage.findSprite( 1111 ), false );
							addDelay( 600 );
							Platform.getText( -2 );
							Platform.getText( -2 );
							spawnAlertMarker( 1111 );
						} else if ( hit ) {
							stage.findSprite( 5100 ).setActive( true );
						}
					}

					break;
				}

				case 5100: {
					// Shot run that spaces copies around the planet 60 degrees apart: ticks 1 to 5
					// copy 5101 at heading-180+count*60 (tick 3 lands on the heading itself), tick
					// 6 stops, ticks 7 to 11 copy 5102 starting at heading-180, and later ticks
					// stop again. The count is never reset, so the run after tick 6 carries on
					// from 7.
					eventEnd();

					if ( getEventCount() <= 5 ) {
						final int angle = player.heading - 180 + getEventCount() * 360 / 6;
						Actor shot;
						( shot = stage.copySprite( stage.findSprite( 5101 ) ) ).setActive( true );
						stage.sendSpriteEvent( 8, shot );
						// Tagged 5999 so case 5002 can remove every shot with removeSprites.
						shot.pathId = 5999;
						placeSprite( shot, player.planet, angle );
						stage.map.setCamera( shot );
					} else if ( getEventCount() == 6 ) {
						stage.findSprite( 5100 ).setActive( false );
						refreshStage();
					} else if ( getEventCount() <= 11 ) {
						final int angle = player.heading - 180 + ( getEventCount() - 5 - 1 ) * 360 / 6;
						Actor shot;
						( shot = stage.copySprite( stage.findSprite( 5102 ) ) ).setActive( true );
						stage.sendSpriteEvent( 8, shot );
						shot.pathId = 5999;
						placeSprite( shot, player.planet, angle );
						stage.map.setCamera( shot );
					} else {
						stage.findSprite( 5100 ).setActive( false );
						refreshStage();
					}

					break;
				}

				case 6001: {
					addCamera( stage.findSprite( 6020 ), true );
					addDelay( 2200 );
					addCamera( stage.findSprite( 6002 ), false );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					spawnMarker( 6666 );
					startStory( Platform.getText( 75 ), 20000 );
					collectSprites( new int[] { 6005 } );
					break;
				}

				case 6005: {
					eventEnd();
					StoryEvents.currentActor.pathId = -1;

					if ( getEventCount() >= StoryEvents.requiredCount ) {
						ScoreDisplay.bonusTimer = 1000;
						findTrigger( 4010 ).enabled = true;
						final Actor exit = stage.findSprite( 6100 );
						findTrigger( 6000 ).enabled = true;
						exit.setActive( true );
						collectSprites( new int[] { 6100 } );
						addDelay( 600 );
						addCamera( stage.findSprite( 6040 ), false );
						Platform.getText( -2 );
						addCamera( exit, false );
						Platform.getText( -2 );
						clearPlayerView();
					}

					break;
				}

				case 6100: {
					resetPlayerState();
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 7001: {
					addCamera( stage.findSprite( 7002 ), true );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 75 ), 20000 );
					collectSprites( new int[] { 7005 } );
					break;
				}

				case 7003: {
					eventEnd();

					if ( getEventCount() == 1 ) {
						spawnRing( 3 );
					}

					break;
				}

				case 7005: {
					eventEnd();
					StoryEvents.currentActor.pathId = -1;

					if ( getEventCount() >= StoryEvents.requiredCount ) {
						ScoreDisplay.bonusTimer = 1000;
						findTrigger( 4010 ).enabled = true;
						findTrigger( 1010 ).enabled = true;
						Actor exit;
						( exit = stage.findSprite( 7100 ) ).setActive( true );
						collectSprites( new int[] { 7100 } );
						addDelay( 600 );
						addCamera( stage.findSprite( 7040 ), false );
						Platform.getText( -2 );
						addCamera( exit, false );
						Platform.getText( -2 );
						clearPlayerView();
					}

					break;
				}

				case 7100: {
					resetPlayerState();
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 8001: {
					addCamera( stage.findSprite( 8002 ), true );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 75 ), 20000 );
					collectSprites( new int[] { 8005 } );
					break;
				}

				case 8005: {
					eventEnd();
					StoryEvents.currentActor.pathId = -1;

					if ( getEventCount() >= StoryEvents.requiredCount ) {
						ScoreDisplay.bonusTimer = 1000;
						findTrigger( 4010 ).enabled = true;
						findTrigger( 8000 ).enabled = true;
						Actor starEasy;
						( starEasy = stage.findSprite( 8100 ) ).setActive( true );
						collectSprites( new int[] { 8100 } );
						addDelay( 600 );
						addCamera( stage.findSprite( 8040 ), false );
						Platform.getText( -2 );
						addCamera( starEasy, false );
						Platform.getText( -2 );
						clearPlayerView();
					}

					break;
				}

				case 8100: {
					resetPlayerState();
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 9001: {
					addCamera( stage.findSprite( 9005 ), true );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 77 ), 20000 );
					collectSprites( new int[] { 9005 } );
					break;
				}

				case 9003:
				case 9004: {
					eventEnd();

					if ( getEventCount() == 1 ) {
						spawnRing( 3 );
					}

					break;
				}

				case 9005: {
					eventEnd();
					StoryEvents.currentActor.pathId = -1;

					if ( getEventCount() >= StoryEvents.requiredCount ) {
						stage.findSprite( 9010 ).setActive( true );
					}

					break;
				}

				case 9010: {
					currentActor.setActive( false );
					final Actor finishLine = stage.findSprite( 9100 );
					findTrigger( 9000 ).enabled = true;
					finishLine.setActive( true );
					addDelay( 600 );
					addCamera( finishLine, false );
					Platform.getText( -2 );
					clearPlayerView();
					collectSprites( new int[] { 9100 } );
					break;
				}

				case 9100: {
					resetPlayerState();
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 10001: {
					ScoreDisplay.dirty = true;
					Platform.getText( -2 );
					addDelay( 600 );
					addCamera( stage.findSprite( 10303 ), false );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 78 ), 20000 );
					break;
				}

				case 10002: {
					eventEnd();

					// On the second dispatch this starts the runner wave; currentActor is
					// deactivated after the nested dispatch has returned.
					if ( getEventCount() == 2 ) {
						dispatchEvent( 10099 );
						currentActor.setActive( false );
					}

					break;
				}

				case 10011: {
					// Only counts while target 10301 is shown: it advances the 10999 sequence and
					// awards points.
					if ( stage.findSprite( 10301 ).active ) {
						dispatchEvent( 10999 );
						sendPlayerPosition( 200 );
					}

					break;
				}

				case 10012: {
					if ( stage.findSprite( 10302 ).active ) {
						dispatchEvent( 10999 );
						sendPlayerPosition( 200 );
					}

					break;
				}

				case 10013: {
					if ( stage.findSprite( 10303 ).active ) {
						dispatchEvent( 10999 );
						sendPlayerPosition( 200 );
					}

					break;
				}

				case 10099: {
					// Spawns an active copy of each of the five sprites with targetX 10199, so all
					// five must report in before case 10199 reaches 5; one camera shot per
					// original is queued before the view returns to the player.
					final int[] ids = { 10101, 10102, 10103, 10104, 10105 };

					for ( int i = 0; i < ids.length; ++i ) {
						final int id = ids[i];
						final Actor     drift = stage.findSprite( id );
						Actor     runner;
						( runner = stage.copySprite( drift ) ).setActive( true );
						runner.targetX = 10199;
						addCamera( drift, false );
					}

					clearPlayerView();
					break;
				}

				case 10199: {
					eventEnd();

					// The fifth runner resets this count for the next wave and advances 10999,
					// whose odd stages then show the next target.
					if ( getEventCount() == 5 ) {
						resetEventCount();
						dispatchEvent( 10999 );
						startStory( Platform.getText( 88 ), 10000 );
					}

					break;
				}

				case 10301: {
					// Flashes trigger 10011 by count parity and hides 10311 from the second tick
					// on; cases 10302 and 10303 do the same for their own ids.
					eventEnd();

					if ( getEventCount() % 2 == 0 ) {
						findTrigger( 10011 ).color = -8323073;
					} else {
						findTrigger( 10011 ).color = 8421504;
					}

					if ( getEventCount() > 1 ) {
						stage.findSprite( 10311 ).setActive( false );
					}

					break;
				}

				case 10302: {
					eventEnd();

					if ( getEventCount() % 2 == 0 ) {
						findTrigger( 10012 ).color = -8323073;
					} else {
						findTrigger( 10012 ).color = 8421504;
					}

					if ( getEventCount() > 1 ) {
						stage.findSprite( 10312 ).setActive( false );
					}

					break;
				}

				case 10303: {
					eventEnd();

					if ( getEventCount() % 2 == 0 ) {
						findTrigger( 10013 ).color = -8323073;
					} else {
						findTrigger( 10013 ).color = 8421504;
					}

					if ( getEventCount() > 1 ) {
						stage.findSprite( 10313 ).setActive( false );
					}

					break;
				}

				case 10500: {
					eventEnd();

					if ( getEventCount() == 1 ) {
						Platform.getText( -2 );
						Platform.getText( -2 );
						spawnAlertMarker( 1111 );
					}

					break;
				}

				case 10999: {
					// Six-stage chain: odd stages show the next target and pan to it three times,
					// and even stages, reached through cases 10011 to 10013, recolour the trigger
					// and hide the target. After stages 2 and 4 the next runner wave starts
					// through 10099, and stage 6 shows sprite 10500 instead.
					eventEnd();

					if ( getEventCount() == 1 ) {
						stage.findSprite( 10301 ).setActive( true );
						stage.findSprite( 10311 ).setActive( true );
						addCamera( stage.findSprite( 10301 ), false );
						addCamera( stage.findSprite( 10301 ), false );
						addCamera( stage.findSprite( 10301 ), false );
						clearPlayerView();
					} else if ( getEventCount() == 2 ) {
						findTrigger( 10011 ).color = -8380384;
						stage.findSprite( 10301 ).setActive( false );
						stage.findSprite( 10201 ).setActive( false );
						stage.findSprite( 10667 ).setActive( true );
						dispatchEvent( 10099 );
					} else if ( getEventCount() == 3 ) {
						stage.findSprite( 10302 ).setActive( true );
						stage.findSprite( 10312 ).setActive( true );
						addCamera( stage.findSprite( 10302 ), false );
						addCamera( stage.findSprite( 10302 ), false );
						addCamera( stage.findSprite( 10302 ), false );
						clearPlayerView();
					} else if ( getEventCount() == 4 ) {
						findTrigger( 10012 ).color = -8380384;
						stage.findSprite( 10302 ).setActive( false );
						stage.findSprite( 10202 ).setActive( false );
						stage.findSprite( 10204 ).setActive( true );
						stage.findSprite( 10668 ).setActive( true );
						stage.findSprite( 10669 ).setActive( true );
						dispatchEvent( 10099 );
					} else if ( getEventCount() == 5 ) {
						stage.findSprite( 10303 ).setActive( true );
						stage.findSprite( 10313 ).setActive( true );
						addCamera( stage.findSprite( 10303 ), false );
						addCamera( stage.findSprite( 10303 ), false );
						addCamera( stage.findSprite( 10303 ), false );
						clearPlayerView();
					} else if ( getEventCount() == 6 ) {
						findTrigger( 10013 ).color = -8355712;
						stage.findSprite( 10303 ).setActive( false );
						stage.findSprite( 10203 ).setActive( false );
						stage.findSprite( 10500 ).setActive( true );
					}

					break;
				}

				case 11001: {
					addCamera( stage.findSprite( 11041 ), true );
					// Two delays are queued one after the other, 2200 and then 600, before the
					// text and marker.
					addDelay( 2200 );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					spawnMarker( 6666 );
					startStory( Platform.getText( 72 ), 20000 );
					collectSprites( new int[] { 11040 } );
					break;
				}

				case 11040: {
					resetPlayerState();
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 12001: {
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 79 ), 20000 );
					break;
				}

				case 12005: {
					// The clone dispatches 12010 rather than the source's targetY.
					final Actor secWindow = cloneSprite( currentActor );
					secWindow.targetX = 12010;
					break;
				}

				case 12010: {
					eventEnd();

					// Tests for equality, so the reveal runs only on the pickup that makes the
					// count exactly requiredCount.
					if ( getEventCount() == StoryEvents.requiredCount ) {
						final Actor shopkeeper2 = stage.findSprite( 12040 );
						findTrigger( 12050 ).enabled = true;
						shopkeeper2.setActive( true );
						collectSprites( new int[] { 12040 } );
						addDelay( 600 );
						addCamera( shopkeeper2, false );
						Platform.getText( -2 );
						clearPlayerView();
					}

					break;
				}

				case 12040: {
					resetPlayerState();
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 13001: {
					addCamera( player, true );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 75 ), 20000 );
					collectSprites( new int[] { 13003 } );
					break;
				}

				case 13003: {
					eventEnd();
					StoryEvents.currentActor.pathId = -1;

					if ( getEventCount() >= StoryEvents.requiredCount ) {
						ScoreDisplay.bonusTimer = 1000;
						findTrigger( 4010 ).enabled = true;
						Actor exit;
						( exit = stage.findSprite( 13020 ) ).setActive( true );
						collectSprites( new int[] { 13020 } );
						addDelay( 600 );
						addCamera( stage.findSprite( 13010 ), false );
						Platform.getText( -2 );
						addCamera( exit, false );
						Platform.getText( -2 );
						clearPlayerView();
					}

					break;
				}

				case 13005:
				case 13006: {
					eventEnd();

					if ( getEventCount() == 1 ) {
						spawnRing( 3 );
					}

					break;
				}

				case 13020: {
					resetPlayerState();
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 14001: {
					addCamera( stage.findSprite( 14003 ), true );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 75 ), 20000 );
					collectSprites( new int[] { 14003 } );
					break;
				}

				case 14003: {
					eventEnd();
					StoryEvents.currentActor.pathId = -1;

					if ( getEventCount() >= StoryEvents.requiredCount ) {
						ScoreDisplay.bonusTimer = 1000;
						findTrigger( 4010 ).enabled = true;
						Actor p;
						( p = stage.findSprite( 14060 ) ).setActive( true );
						collectSprites( new int[] { 14060 } );
						addDelay( 600 );
						addCamera( stage.findSprite( 14050 ), false );
						addCamera( p, false );
						Platform.getText( -2 );
						clearPlayerView();
					}

					break;
				}

				case 14060: {
					resetPlayerState();
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 15001: {
					Platform.getText( -2 );
					addCamera( stage.findSprite( 15110 ), false );
					addDelay( 600 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 80 ), 5000 );
					break;
				}

				case 15002: {
					// Checked before eventEnd so that only the first dispatch shows the 15100
					// sequence and starts the second story text.
					if ( getEventCount() != 0 ) {
						break;
					}

					eventEnd();
					stage.findSprite( 15100 ).setActive( true );
					addCamera( stage.findSprite( 15101 ), false );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 81 ), 15000 );
					break;
				}

				case 15100: {
					// Animated drop cycle driven by this key's count. If sprite 15113 and a star
					// or gem are active together, the count jumps to 100 (the row exists because
					// eventEnd just ran) and the cleanup branch runs.
					eventEnd();
					final Actor top = stage.findSprite( 15101 );
					final Actor bottom = stage.findSprite( 15102 );
					final Actor rock = stage.findSprite( 15110 );
					final Actor star = stage.findSprite( 15111 );
					final Actor gem = stage.findSprite( 15112 );

					if ( stage.findSprite( 15113 ).active && ( star.active || gem.active ) ) {
						setEventCount( 100 );
					}

					final int state = getEventCount();

					if ( state == 1 ) {
						rock.setActive( true );
						rock.setPosition( top.posX, top.posY );
						star.setActive( false );
						gem.setActive( false );
						stage.findSprite( 15113 ).setActive( false );
					} else if ( state == 20 ) {
						rock.setActive( false );

						// Which item drops depends on whether the player is left of trigger
						// 15002's centre.
						if ( player.posX < findTrigger( 15002 ).planetX ) {
							star.setActive( true );
							star.setPosition( top.posX, top.posY );
						} else {
							gem.setActive( true );
							gem.setPosition( top.posX, top.posY );
						}

						Actor trail;
						( trail = stage.copySprite( stage.findSprite( 15300 ) ) ).pathId = 15399;
						trail.setActive( true );
						trail.blocking = true;
					} else if ( state > 20 && state < 25 ) {
						// Linear move from top to bottom over ticks 21 to 24: with top at 0 and
						// bottom at 1000, tick 22 gives 0 + 1000 * 2 / 5 = 400.
						final int y = top.posY + ( bottom.posY - top.posY ) * ( state - 20 ) / 5;

						if ( star.active ) {
							star.setPosition( star.posX, y );
						} else {
							gem.setPosition( gem.posX, y );
						}
					} else if ( state == 25 ) {
						final int         wx    = bottom.posX;
						final int         wy    = bottom.posY;
						final Actor flower    = stage.findSprite( 15201 );
						final Actor sub       = stage.findSprite( 15202 );
						final Actor sub2      = stage.findSprite( 15203 );

						if ( star.active ) {
							star.setPosition( wx, wy );
							flower.setState( 1 );
							sub.setState( 1 );
							sub2.setState( 1 );
						} else {
							gem.setPosition( wx, wy );
							flower.setState( 2 );
							sub.setState( 2 );
							sub2.setState( 2 );
						}

						flower.setPosition( wx, wy );
						sub.setPosition( wx, wy );
						sub2.setPosition( wx, wy );
						bottom.setActive( true );
						Actor trail;

						// The trail copy tagged 15399 at tick 20 is removed here if it is still
						// present.
						if ( ( trail = stage.findSprite( 15399 ) ) != null ) {
							trail.deactivate();
						}

						stage.findSprite( 15101 ).setActive( false );
					} else if ( state == 26 ) {
						stage.findSprite( 15202 ).setActive( true );
					} else if ( state == 27 ) {
						stage.findSprite( 15201 ).setActive( true );
						stage.findSprite( 15203 ).setActive( true );
					} else if ( state == 45 ) {
						stage.findSprite( 15201 ).setActive( false );
						stage.findSprite( 15202 ).setActive( false );
						stage.findSprite( 15203 ).setActive( false );
						bottom.setActive( false );
					} else if ( state > 45 && state < 50 ) {
						// Ticks 46 to 49 move the item back up, and tick 49 resets the count so
						// the next dispatch starts again at tick 1.
						final int y = bottom.posY + ( top.posY - bottom.posY ) * ( state - 45 ) / 5;

						if ( star.active ) {
							star.setPosition( star.posX, y );
						} else {
							gem.setPosition( gem.posX, y );
						}

						if ( state == 49 ) {
							setEventCount( 0 );
						}
					} else if ( state == 100 ) {
						star.setActive( false );
						gem.setActive( false );
						stage.findSprite( 15201 ).setActive( false );
						stage.findSprite( 15202 ).setActive( false );
						stage.findSprite( 15203 ).setActive( false );
						bottom.setActive( false );
					} else if ( state > 105 && state < 110 ) {
						final int y = bottom.posY + ( top.posY - bottom.posY ) * ( state - 105 ) / 5;
						stage.findSprite( 15113 ).setPosition( bottom.posX, y );

						if ( state == 109 ) {
							setEventCount( 0 );
						}
					}

					break;
				}

				case 15101: {
					final Actor boss = stage.findSprite( 15101 );
					// Pushes the player away from sprite 15101 with an impulse of 1500 along the
					// direction from it to the player.
					final int        dx   = player.posX - boss.posX;
					final int        dy   = player.posY - boss.posY;
					final int        dir  = Geometry.angleOf( dx, dy );
					player.addImpulse( dir, 1500 );
					break;
				}

				case 15102: {
					// A hit counts only when the player is not cooling down and is in state 53 or
					// 54.
					if ( player.isCoolingDown() || ( player.state != 53 && player.state != 54 ) ) {
						break;
					}

					final Actor trail = stage.findSprite( 15113 );
					final Actor rock = stage.findSprite( 15102 );
					trail.setActive( true );
					trail.setPosition( rock.posX, rock.posY );
					trail.restart();
					rock.setActive( false );
					stage.findSprite( 15111 ).setActive( false );
					stage.findSprite( 15112 ).setActive( false );
					stage.findSprite( 15201 ).setActive( false );
					stage.findSprite( 15202 ).setActive( false );
					stage.findSprite( 15203 ).setActive( false );
					sendPlayerPosition( 200 );
					eventEnd();

					// The third counted hit stops the drop cycle, sets a player turn cooldown of
					// 3000 and shows sprite 15500.
					if ( getEventCount() == 3 ) {
						stage.findSprite( 15100 ).setActive( false );
						player.turnCooldown = 3000;
						stage.findSprite( 15500 ).setActive( true );
					}

					break;
				}

				case 15300: {
					stage.findSprite( 15101 ).setActive( true );
					break;
				}

				case 15500: {
					currentActor.setActive( false );
					addCamera( player, false );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					spawnAlertMarker( 1111 );
					break;
				}

				case 16001: {
					addCamera( stage.findSprite( 16002 ), true );
					addDelay( 2200 );
					Platform.getText( -2 );
					addCamera( stage.findSprite( 16009 ), false );
					addDelay( 400 );
					Platform.getText( -2 );
					spawnMarker( 6666 );
					startStory( Platform.getText( 75 ), 20000 );
					collectSprites( new int[] { 16003 } );
					break;
				}

				case 16003: {
					eventEnd();
					StoryEvents.currentActor.pathId = -1;

					if ( getEventCount() >= StoryEvents.requiredCount ) {
						ScoreDisplay.bonusTimer = 1000;
						findTrigger( 4010 ).enabled = true;
						Actor secretEntrance;
						( secretEntrance = stage.findSprite( 16060 ) ).setActive( true );
						collectSprites( new int[] { 16060 } );
						addDelay( 600 );
						addCamera( stage.findSprite( 16050 ), false );
						addCamera( secretEntrance, false );
						Platform.getText( -2 );
						clearPlayerView();
					}

					break;
				}

				case 16060: {
					resetPlayerState();
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 17001: {
					addCamera( stage.findSprite( 17005 ), true );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 82 ), 20000 );
					collectTriggers( new int[] { 17003 } );
					break;
				}

				case 17003: {
					// Case 4 runs first and leaves eventKey at 4, so the key is set back to 17003
					// before eventEnd or the count would land on the wrong row.
					dispatchEvent( 4 );
					StoryEvents.eventKey = 17003;
					eventEnd();
					// Retagging the planet keeps it out of later findTrigger(17003) scans,
					// including collectTriggers.
					player.planet.id = -1;

					if ( getEventCount() < StoryEvents.requiredCount ) {
						break;
					}

					final Actor agent1 = stage.findSprite( 17060 );
					findTrigger( 17000 ).enabled = true;
					agent1.setActive( true );
					collectSprites( new int[] { 17060 } );
					addDelay( 600 );
					addCamera( agent1, false );
					Platform.getText( -2 );
					clearPlayerView();
					break;
				}

				case 17060: {
					resetPlayerState();
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 18001: {
					addCamera( stage.findSprite( 18003 ), true );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 75 ), 20000 );
					collectSprites( new int[] { 18003 } );
					break;
				}

				case 18003: {
					eventEnd();
					StoryEvents.currentActor.pathId = -1;

					if ( getEventCount() >= StoryEvents.requiredCount ) {
						ScoreDisplay.bonusTimer = 1000;
						findTrigger( 4010 ).enabled = true;
						final Actor sec = stage.findSprite( 18060 );
						collectSprites( new int[] { 18060 } );
						addDelay( 600 );
						addCamera( stage.findSprite( 18030 ), false );
						addCamera( sec, false );
						Platform.getText( -2 );
						clearPlayerView();
					}

					break;
				}

				case 18060: {
					resetPlayerState();
					addEndMarker();
					break;
				}

				case 19001: {
					// One on/off pair with a 90000 timer: landing on the pair dispatches 19098
					// through case -992, while expiry re-arms it and dispatches 19099.
					setupScene( new int[] { 19030 }, new int[] { 19031 }, new int[] { 19070 }, 90000, 19098, 19099 );
					addCamera( stage.findSprite( 19060 ), false );
					addDelay( 700 );
					Platform.getText( -2 );
					addCamera( stage.findSprite( 19002 ), false );
					addDelay( 700 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 83 ), 20000 );
					collectTriggers( new int[] { 19030 } );
					break;
				}

				case 19060: {
					resetPlayerState();
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 19098: {
					addDelay( 700 );
					addCamera( stage.findSprite( 19060 ), false );
					addDelay( 700 );
					Platform.getText( -2 );
					addCamera( player, false );
					clearPlayerView();
					startStory( Platform.getText( 85 ), 3000 );
					// Success path: the shadowed set becomes the triggers tagged 1010.
					collectTriggers( new int[] { 1010 } );
					break;
				}

				case 19099: {
					// Timeout path: the 19030 triggers are shadowed again and a shorter story text
					// starts.
					collectTriggers( new int[] { 19030 } );
					startStory( Platform.getText( 84 ), 3000 );
					break;
				}

				case 20001: {
					// Two pairs with no follow-up keys, so both -992 completion and timer expiry
					// dispatch -1 and reach the default case; case 20400 re-arms the pairs itself.
					setupScene( new int[] { 20110, 20120 }, new int[] { 20111, 20121 }, new int[] { 20200 }, 10000, -1, -1 );
					Platform.getText( -2 );
					addCamera( stage.findSprite( 20401 ), false );
					addDelay( 1000 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 86 ), 20000 );
					break;
				}

				case 20400: {
					eventEnd();
					// Every dispatch awards points; stages 1 and 2 open the next area and re-arm
					// the pairs, and stage 3 clears the timer and starts the alert marker.
					sendPlayerPosition( 200 );
					final int n0 = getEventCount();

					if ( n0 == 1 ) {
						stage.findSprite( 20401 ).setActive( false );
						stage.findSprite( 20501 ).setActive( true );
						activateTriggers();
					} else if ( n0 == 2 ) {
						stage.findSprite( 20402 ).setActive( false );
						stage.findSprite( 20404 ).setActive( true );
						stage.findSprite( 20502 ).setActive( true );
						activateTriggers();
					} else if ( n0 == 3 ) {
						stage.findSprite( 20403 ).setActive( false );
						GameTimer.clear();
						addCamera( stage.findSprite( 20403 ), false );
						addDelay( 700 );
						Platform.getText( -2 );
						Platform.getText( -2 );
						spawnAlertMarker( 1111 );
					}

					break;
				}

				case 21001: {
					// Three hide triggers are switched off while the timer runs; the success and
					// timeout keys mirror case 19001.
					setupScene( new int[] { 21030 }, new int[] { 21031 }, new int[] { 21070, 21080, 21090 }, 75000, 21098, 21099 );
					addCamera( stage.findSprite( 21010 ), false );
					addDelay( 600 );
					Platform.getText( -2 );
					addCamera( player, false );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 75 ), 20000 );
					collectTriggers( new int[] { 21030 } );
					break;
				}

				case 21010: {
					eventEnd();
					StoryEvents.currentActor.pathId = -1;

					if ( getEventCount() >= StoryEvents.requiredCount ) {
						ScoreDisplay.bonusTimer = 1000;
						findTrigger( 4010 ).enabled = true;
						final Actor sec = stage.findSprite( 21060 );
						collectSprites( new int[] { 21060 } );
						addDelay( 600 );
						addCamera( stage.findSprite( 21020 ), false );
						addCamera( sec, false );
						Platform.getText( -2 );
						clearPlayerView();
					}

					break;
				}

				case 21060: {
					resetPlayerState();
					addEndMarker();
					break;
				}

				case 21098: {
					startStory( Platform.getText( 85 ), 3000 );
					collectSprites( new int[] { 21010 } );
					break;
				}

				case 21099: {
					startStory( Platform.getText( 84 ), 3000 );
					collectTriggers( new int[] { 21030 } );
					break;
				}

				case 22001: {
					// Same timed pair scene with a 60000 timer.
					setupScene( new int[] { 22030 }, new int[] { 22031 }, new int[] { 22090 }, 60000, 22098, 22099 );
					addDelay( 600 );
					addCamera( stage.findSprite( 22060 ), true );
					Platform.getText( -2 );
					addCamera( player, false );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 83 ), 10000 );
					collectTriggers( new int[] { 22030 } );
					break;
				}

				case 22005: {
					eventEnd();

					if ( getEventCount() == 1 ) {
						spawnRing( 3 );
					}

					break;
				}

				case 22060: {
					resetPlayerState();
					addEndMarker();
					break;
				}

				case 22098: {
					startStory( Platform.getText( 85 ), 3000 );
					collectSprites( new int[] { 22060 } );
					break;
				}

				case 22099: {
					startStory( Platform.getText( 84 ), 3000 );
					collectTriggers( new int[] { 22030 } );
					break;
				}

				case 23001: {
					// Same timed pair scene with a 90000 timer.
					setupScene( new int[] { 23030 }, new int[] { 23031 }, new int[] { 23070 }, 90000, 23098, 23099 );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 72 ), 10000 );
					collectTriggers( new int[] { 23030 } );
					break;
				}

				case 23005: {
					eventEnd();

					if ( getEventCount() == 1 ) {
						spawnRing( 3 );
					}

					break;
				}

				case 23060: {
					resetPlayerState();
					addEndMarker();
					break;
				}

				case 23098: {
					startStory( Platform.getText( 85 ), 3000 );
					collectSprites( new int[] { 23060 } );
					break;
				}

				case 23099: {
					startStory( Platform.getText( 84 ), 3000 );
					collectTriggers( new int[] { 23030 } );
					break;
				}

				case 24001: {
					addCamera( stage.findSprite( 24060 ), true );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 72 ), 15000 );
					collectSprites( new int[] { 24060 } );
					break;
				}

				case 24060: {
					resetPlayerState();
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 25001: {
					addCamera( player, true );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					break;
				}

				case 25101: {
					// Cases 25101 to 25109 each confirm one branch, passing the timer sprite of
					// that branch and the sprite to show.
					confirmSelection( 25301, 25111 );
					break;
				}

				case 25102: {
					confirmSelection( 25302, 25112 );
					break;
				}

				case 25103: {
					confirmSelection( 25303, 25113 );
					break;
				}

				case 25104: {
					confirmSelection( 25304, 25114 );
					break;
				}

				case 25105: {
					confirmSelection( 25305, 25115 );
					break;
				}

				case 25106: {
					confirmSelection( 25306, 25116 );
					break;
				}

				case 25107: {
					confirmSelection( 25307, 25117 );
					break;
				}

				case 25108: {
					confirmSelection( 25308, 25118 );
					break;
				}

				case 25109: {
					confirmSelection( 25309, 25119 );
					break;
				}

				case 25200: {
					eventEnd();

					if ( getEventCount() == 1 ) {
						final boolean bx = stage.findSprite( 25111 ).active;
						final boolean by = stage.findSprite( 25112 ).active;

						if ( bx && by ) {
							dispatchEvent( 25200 );
							break;
						}

						if ( !bx ) {
							stage.findSprite( 25201 ).setActive( true );
						}

						if ( !by ) {
							stage.findSprite( 25202 ).setActive( true );
						}
					} else if ( getEventCount() == 2 ) {
						final boolean bx = stage.findSprite( 25113 ).active;
						final boolean by = stage.findSprite( 25114 ).active;

						if ( bx && by ) {
							dispatchEvent( 25200 );
							break;
						}

						if ( !bx ) {
							stage.findSprite( 25203 ).setActive( true );
						}

						if ( !by ) {
							stage.findSprite( 25204 ).setActive( true );
						}
					} else if ( getEventCount() == 3 ) {
						final boolean bx = stage.findSprite( 25115 ).active;
						final boolean by = stage.findSprite( 25116 ).active;

						if ( bx && by ) {
							dispatchEvent( 25200 );
							break;
						}

						if ( !bx ) {
							stage.findSprite( 25205 ).setActive( true );
						}

						if ( !by ) {
							stage.findSprite( 25206 ).setActive( true );
						}
					} else if ( getEventCount() == 4 ) {
						final boolean bx = stage.findSprite( 25117 ).active;

						if ( bx ) {
							dispatchEvent( 25200 );
							break;
						}

						stage.findSprite( 25207 ).setActive( true );
					} else if ( getEventCount() == 5 ) {
						final boolean bx = stage.findSprite( 25118 ).active;

						if ( bx ) {
							dispatchEvent( 25200 );
							break;
						}

						stage.findSprite( 25208 ).setActive( true );
					} else if ( getEventCount() == 6 ) {
						// The last stage resets the count, so the next dispatch checks the first
						// pair again.
						setEventCount( 0 );
						final boolean bx = stage.findSprite( 25119 ).active;

						if ( bx ) {
							dispatchEvent( 25200 );
							break;
						}

						stage.findSprite( 25209 ).setActive( true );
					}

					break;
				}

				case 25201: {
					// Cases 25201 to 25209 each run handleBranch with the trigger, sprite, timer
					// and block ids of their branch.
					handleBranch( 25101, 25121, 25301, 25401 );
					break;
				}

				case 25202: {
					handleBranch( 25102, 25122, 25302, 25402 );
					break;
				}

				case 25203: {
					handleBranch( 25103, 25123, 25303, 25403 );
					break;
				}

				case 25204: {
					handleBranch( 25104, 25124, 25304, 25404 );
					break;
				}

				case 25205: {
					handleBranch( 25105, 25125, 25305, 25405 );
					break;
				}

				case 25206: {
					handleBranch( 25106, 25126, 25306, 25406 );
					break;
				}

				case 25207: {
					handleBranch( 25107, 25127, 25307, 25407 );
					break;
				}

				case 25208: {
					handleBranch( 25108, 25128, 25308, 25408 );
					break;
				}

				case 25209: {
					handleBranch( 25109, 25129, 25309, 25409 );
					break;
				}

				case 25301: {
					// Cases 25301 to 25309 flash the trigger of their branch through
					// toggleHighlight.
					toggleHighlight( 25101 );
					break;
				}

				case 25302: {
					toggleHighlight( 25102 );
					break;
				}

				case 25303: {
					toggleHighlight( 25103 );
					break;
				}

				case 25304: {
					toggleHighlight( 25104 );
					break;
				}

				case 25305: {
					toggleHighlight( 25105 );
					break;
				}

				case 25306: {
					toggleHighlight( 25106 );
					break;
				}

				case 25307: {
					toggleHighlight( 25107 );
					break;
				}

				case 25308: {
					toggleHighlight( 25108 );
					break;
				}

				case 25309: {
					toggleHighlight( 25109 );
					break;
				}

				case 25500: {
					addCamera( player, false );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 25999: {
					eventEnd();

					// After nine confirmations the 25200 checker is switched off and 25500 is
					// shown.
					if ( getEventCount() == 9 ) {
						stage.findSprite( 25200 ).setActive( false );
						stage.findSprite( 25500 ).setActive( true );
					}

					break;
				}

				case 90001: {
					// Sets energy to 3, then intro shots and the goals tagged 90003 as shadows.
					setDifficulty( 3 );
					ScoreDisplay.dirty = true;
					addCamera( stage.findSprite( 90003 ), false );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 66 ), 20000 );
					collectSprites( new int[] { 90003 } );
					break;
				}

				case 90002: {
					stage.findSprite( 90010 ).setActive( true );
					toggleMovement();
					// Reports a count of 1 for this key to ScoreDisplay without adding a counter
					// row.
					ScoreDisplay.updateCount( 1, StoryEvents.eventKey );
					break;
				}

				case 90003: {
					toggleMovement();
					addCamera( player, false );
					addCamera( stage.findSprite( 90003 ), false );
					addDelay( 700 );
					Platform.getText( -2 );
					addCamera( player, false );
					Platform.getText( -2 );
					Platform.getText( -2 );
					addCamera( stage.findSprite( 90002 ), false );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 67 ), 20000 );
					stage.findSprite( 90002 ).setActive( true );
					ScoreDisplay.dirty = false;
					collectSprites( new int[] { 90002 } );
					// Clears repeatable on the actor that started this briefing.
					currentActor.repeatable = false;
					break;
				}

				case 90010: {
					currentActor.setActive( false );
					toggleMovement();
					addCamera( player, false );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 91001: {
					// Energy 4 for this level, below the cap of 5.
					setDifficulty( 4 );
					addCamera( stage.findSprite( 91002 ), false );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 68 ), -1 );
					collectSprites( new int[] { 91002 } );
					break;
				}

				case 91002: {
					stage.findSprite( 91010 ).setActive( true );
					toggleMovement();
					ScoreDisplay.updateCount( 1, StoryEvents.eventKey );
					break;
				}

				case 91010: {
					currentActor.setActive( false );
					toggleMovement();
					addCamera( player, false );
					addDelay( 600 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 92001: {
					addCamera( stage.findSprite( 92003 ), false );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					clearPlayerView();
					startStory( Platform.getText( 69 ), -1 );
					collectSprites( new int[] { 92002 } );
					break;
				}

				case 92002: {
					eventEnd();
					StoryEvents.currentActor.pathId = -1;

					// Once the pickups reach requiredCount, sprite 92010 is shown, and reaching it
					// ends the level.
					if ( getEventCount() >= StoryEvents.requiredCount ) {
						stage.findSprite( 92010 ).setActive( true );
					}

					break;
				}

				case 92010: {
					currentActor.setActive( false );
					toggleMovement();
					addCamera( player, false );
					addDelay( 600 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 93001: {
					// Arms the landing watcher: the helper's key -997 dispatches 93005 the first
					// time the player is found landed.
					pendingEvent = 93005;
					waitingForPlayer = false;
					final Actor watcher = stage.spawnSprite( 6, null );
					watcher.targetX = -997;
					watcher.delay = 100;
					addCamera( stage.findSprite( 93003 ), true );
					addDelay( 2200 );
					Platform.getText( -2 );
					Platform.getText( -2 );
					spawnMarker( 6666 );
					startStory( Platform.getText( 70 ), -1 );
					collectSprites( new int[] { 93003 } );
					break;
				}

				case 93003: {
					resetPlayerState();
					Platform.getText( -2 );
					Platform.getText( -2 );
					addEndMarker();
					break;
				}

				case 93005: {
					startStory( Platform.getText( 87 ), 10000 );
					break;
				}

				case 93006: {
					startStory( Platform.getText( 70 ), -1 );
					break;
				}

				default: {
					break;
				}
			}
		} catch ( Exception e ) {
			// Printed and swallowed, so a failed step never reaches the caller.
			e.printStackTrace();
		}
	}
}
