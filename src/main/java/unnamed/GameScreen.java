/*
 * Runs one play screen as a state machine: setState(int) switches among states 0 to 6 and runs
 * each state's entry work, update() advances the current state once per tick, and paint(Graphics)
 * draws it, or draws the previous state while paused in state 1. During play, fire presses go to
 * handleHit(int), which scores hits, drives combos and bonus turns, and rolls the next action
 * through nextAction(). A four-phase sky cycle in updateSky() arms triggerPending, which starts
 * the climb state 3. In that state updateClimb() scrolls the shared static groundOffset and moves
 * the game to the next stage. States 4 and 5 play out an ending and use changePending to request
 * one screen change. startGame() must run before update() or paint(), since it builds every array,
 * image and sprite those methods read.
 */
package unnamed;

import com.meantime.j2me.MIDletController;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen
{
	/**
	 * Current state. It is -1 until startGame() finishes and 0 to 6 after that. Value 1 freezes
	 * update() and makes paint() draw previousState instead.
	 */
	public int state;
	/**
	 * Set by setState(int). pause(), paint(Graphics) and paintScene(Graphics) read it to decide
	 * what to resume or draw.
	 */
	private int previousState;

	/**
	 * Vertical scroll offset applied to the scenery (pixels).
	 */
	public static int groundOffset = 0;
	/**
	 * update() reads its y, falling and targetLevel fields to make state decisions.
	 * releaseResources() and releasePlayResources() set it to null.
	 */
	private Pendulum player;
	private Image landscapeImage;
	private Image groundTile;

	/**
	 * Its animState selects paint and update branches. A true result from advance() is what moves
	 * states 2, 3 and 5 forward.
	 */
	private CharacterSprite character;
	/**
	 * Counts consecutive 160 hits, and any other hit value resets it. Three in a row while
	 * comboActive is set start the bonus state 2.
	 */
	private int comboCount;
	private Random random;
	private boolean zigzagActive;
	private boolean streakActive;

	/** Rank message shown on game over, or null. */
	public String message;

	/** Controls message blinking (visible for first 5 of every 10 ticks). */
	private int blinkTimer = 0;
	/**
	 * Armed by updateSky() when phase 1 begins below stage 4. While it is set, handleHit(int)
	 * stops counting comboTimer and nextAction() rolls no new action.
	 */
	private boolean triggerPending;
	/**
	 * Pixels per tick that groundOffset moves in state 3. updateClimb() picks it from the current
	 * groundOffset band, and it is negative once scrollReversed is set.
	 */
	private int scrollSpeed;
	private boolean scrollReversed;

	/**
	 * Base RGB for each scenery. skyBrightness is added to every channel when the backdrop is
	 * filled.
	 */
	private final int[][] skyPalettes =
	{
		{ 90, 90, 90 },
		{ 157, 126, 87 },
		{ 30, 104, 0 }
	};
	private int[] skyColor = skyPalettes[0];
	/**
	 * Kept between 0 and 50 by updateSky(). Phase 0 raises it by one per tick and phase 2 lowers
	 * it by one per tick.
	 */
	private int skyBrightness;
	private int skyFadeStep;
	private final int[] birdSpeeds =
	{
		1, 2
	};
	private Image birdImage;
	private int birdBaseY;
	private int[] birdX;
	private boolean birdsLeft;
	private int birdCount;
	private Image comboBadgeImage;
	private Image labelPanelImage;
	private Sprite flyerSprite;
	private int flyerX;
	private int flyerY;
	private int[] obstacleX;
	private int[] obstacleY;

	/**
	 * Band heights in pixels, top to bottom, adding up to 90. paintSky(Graphics) makes each band
	 * 15 lighter per channel than the one above.
	 */
	private int[] skyBandHeights =
	{ 13, 10, 9, 8, 7, 6, 5, 4, 28 };
	/**
	 * Number of discrete colour bands used to paint the sky.
	 */
	private final int skyBandCount = skyBandHeights.length;
	/**
	 * Ticks to wait at the start of each lighting phase before the sky starts fading.
	 */
	private final int[] phaseDurations =
	{ 10, 140, 10, 130 };
	/**
	 * Key sky colour for each phase. During phase p, paintSky(Graphics) moves from key p toward
	 * key (p + 1) % 4.
	 */
	private int[][] skyKeyColors =
	{
		{ 190, 33, 10 },
		{ 78, 122, 248 },
		{ 190, 33, 10 },
		{ 0, 12, 44 }
	};
	private int phase;
	private int phaseTimer;
	private int phaseElapsed;
	/**
	 * Largest channel difference between the current key colour and the next one. A phase ends
	 * once phaseElapsed passes it, so phase 0 lasts 10 waiting ticks plus 239 fading ticks,
	 * because its blue channel runs from 10 to 248.
	 */
	private int phaseMaxDelta;
	private int[] colorDeltas;
	private int[] colorSigns;
	private int[] currentColor;
	/**
	 * Each row holds x,y pairs. paintZigzag(Graphics) draws a slanted line from each pair, and the
	 * rows are spaced 220 / 4 = 55 pixels apart.
	 */
	private final short[][] zigzagPatterns =
	{
		{ 13, 28, 43, 28, 80, -2, 120, -5, 130, 25, 145, 28, 160, -2, 170, -5, 175, 25 },
		{ 3, 9, 34, 25, 100, 10, 115, 9, 130, 25, 150, 10 },
		{ 20, 0, 71, 4, 86, 20, 110, 0, 125, 0, 175, 4 },
		{ 12, 26, 31, 3, 50, 45, 70, 55, 80, 28, 120, 3 }
	};
	private final int zigzagCount = zigzagPatterns.length;
	/**
	 * Vertical spacing between successive zigzag pattern rows.
	 */
	private final int zigzagSpacing = 220 / zigzagCount;
	private int zigzagOffset;
	/**
	 * Size codes for each streak mark. A 1 draws a single pixel, and any other value draws a plus
	 * sign that wide. Entry k pairs with the k-th x,y pair in streakPositions.
	 */
	private final short[][] streakPatterns =
	{
		{ 1, 3, 1, 1, 3, 3, 1, 3, 3, 1 },
		{ 3, 3, 1, 3, 3, 1, 3, 1, 3, 1 },
		{ 1, 1, 3, 1, 1, 3, 1, 3, 1, 1 },
		{ 3, 1, 3, 1, 3, 1, 3, 1, 3, 3 },
		{ 1, 3, 1, 1, 3, 3, 1, 3, 3, 1 },
		{ 3, 3, 1, 3, 3, 1, 3, 1, 3, 1 }
	};
	/**
	 * Index 0 of each row is skipped. Indexes 1 to 20 form ten x,y pairs, one for each entry of
	 * the matching streakPatterns row. Rows are 220 / 6 = 36 pixels apart.
	 */
	private final short[][] streakPositions =
	{
		{ 1, 4, 4, 27, 7, 47, 1, 62, 10, 83, 2, 106, 6, 114, 4, 137, 7, 167, 1, 172, 10 },
		{ 1, 8, 6, 40, 5, 57, 2, 75, 10, 98, 7, 120, 5, 118, 6, 140, 5, 177, 2, 185, 10 },
		{ 1, 4, 10, 24, 3, 52, 10, 76, 9, 95, 6, 120, 7, 114, 10, 134, 3, 172, 10, 186, 9 },
		{ 1, 12, 5, 34, 4, 55, 5, 75, 7, 95, 8, 120, 10, 122, 5, 144, 4, 175, 5, 185, 7 },
		{ 1, 4, 4, 27, 7, 47, 1, 62, 10, 83, 2, 106, 6, 114, 4, 137, 7, 167, 1, 172, 10 },
		{ 1, 8, 6, 40, 5, 57, 2, 75, 10, 98, 7, 120, 5, 118, 6, 140, 5, 177, 2, 185, 10 }
	};
	private final int streakCount = streakPositions.length;
	/**
	 * Vertical spacing between successive streak patterns.
	 */
	private final int streakSpacing = 220 / streakPositions.length;
	private int streakIndex;
	private int streakOffset;
	private int streakCounter;
	/**
	 * Counts nextAction() calls since the last action was chosen. Random rolls begin once it
	 * passes 5.
	 */
	private int patternCounter;
	/**
	 * 0 to 5 selects a shown action, its sprite frame and its label. 7 means no action.
	 */
	private int actionType;
	/**
	 * -1 while the shown action waits for a 160 hit. After that it counts hits for types 0 to 4
	 * and ticks for type 5.
	 */
	private int actionTimer;
	private Sprite actionSprite;
	private int hintTimer;
	private Image gaugeImage;
	/**
	 * Copied from player.targetLevel on each play tick. The gauge bar runs from this value down to
	 * 123, and reaching 123 ends the game.
	 */
	private int gaugeLevel;
	private Image shadowImage;
	private Image cloudImage;
	/**
	 * Selects which half of the cloud image is drawn: 0 for the left half, 1 for the right.
	 */
	private int cloudFrame;
	private Image spinnerImage;
	private int spinnerX;
	private int spinnerY;
	private int spinnerFrame;
	private Image countdownImage;
	/**
	 * Counts the first five hits. Until it reaches 5, the countdown badge is drawn and hintTimer
	 * runs.
	 */
	private int countdownStep;

	private final String[] actionLabels =
	{ Resources.texts[23], Resources.texts[24], Resources.texts[25], Resources.texts[26],
			Resources.texts[27], Resources.texts[28] };
	/**
	 * Ticks since startFlash(). The action label stays up until this reaches 20.
	 */
	private int flashTimer;
	private boolean flashActive;
	/**
	 * Capped at 999999 by addScore(int).
	 */
	private int score;
	/**
	 * Set to stage + 1 by loadScenery(int), and it scales every score award.
	 */
	private int scoreMultiplier;
	/**
	 * Set when states 4 and 5 begin, and cleared after the one changeScreen call it allows.
	 */
	private boolean changePending;
	private int scrollPosition;
	/**
	 * Runs from 0 to 4. It picks the scenery, the pendulum speed and which sky effects may appear.
	 */
	private int stage;
	private int highlightTimer;
	private boolean highlightActive;
	private boolean glowActive;
	/**
	 * Grows from 1 to 5 over the ticks after a 160 hit. updatePlay() then clears it to 0 along
	 * with glowActive.
	 */
	private int glowRadius;
	private boolean comboActive;
	/**
	 * Counts hits outside a trigger. At 20 it starts combo mode; combo mode resets it to 0 and
	 * ends at 10.
	 */
	private int comboTimer;
	/**
	 * Cycles 2, 3, 4, 1 on each bonus. It picks the character animation used for that bonus.
	 */
	private int bonusDance;
	/**
	 * Counts bonus ticks, which paintLabel(Graphics) uses to blink the bonus text.
	 */
	private int ticks;


	/**
	 * startGame() builds both objects again. These ones exist only so the screen has objects
	 * before the first game.
	 */
	public GameScreen()
	{
		/* Create the character and pendulum instances */
		character = new CharacterSprite();
		player = new Pendulum();
	}


	/**
	 * Disposes of all resources and frees memory.
	 */
	public final void releaseResources()
	{
		// Frees everything startGame() loaded. A new startGame() is needed before any further update or draw.
		Resources.clearImages();
		Resources.clearCache();
		landscapeImage = null;
		actionSprite = null;
		player = null;
		character = null;
		random = null;
		colorDeltas = null;
		colorSigns = null;
		currentColor = null;
		cloudImage = null;
		shadowImage = null;
		birdX = null;
		obstacleX = null;
		obstacleY = null;
		birdImage = null;
		spinnerImage = null;
		comboBadgeImage = null;
		groundTile = null;
		gaugeImage = null;
	}


	/**
	 * Called from setState(4). It keeps the character, the sky arrays, the landscape, the ground
	 * tile and the clouds, because paintEndSequence(Graphics) and paintSky(Graphics) still use
	 * them. It unloads BaseScreen resource 2, which startGame() loaded.
	 */
	public final void releasePlayResources()
	{
		BaseScreen.unload(2);
		actionSprite = null;
		player = null;
		random = null;
		birdX = null;
		obstacleX = null;
		obstacleY = null;
		birdImage = null;
		comboBadgeImage = null;

	}


	/**
	 * Index 0 to 4 sets scoreMultiplier to index + 1 and loads the matching landscape, ground tile
	 * and palette. Any other index changes nothing. For example, stage 3 gives a multiplier of 4,
	 * so a 160 hit scores 5 × 4 = 20.
	 */
	private void loadScenery(int i)
	{
		switch (i)
		{
			case 0:
				scoreMultiplier = 1;
				landscapeImage = Resources.loadFrame(1);
				groundTile = Resources.loadFrame(38);
				skyColor = skyPalettes[0];
				return;
			case 1:
				scoreMultiplier = 2;
				landscapeImage = Resources.loadFrame(2);
				groundTile = Resources.loadFrame(39);
				skyColor = skyPalettes[1];
				return;
			case 2:
				scoreMultiplier = 3;
				landscapeImage = Resources.loadFrame(3);
				groundTile = Resources.loadFrame(40);
				skyColor = skyPalettes[2];
				return;
			case 3:
				scoreMultiplier = 4;
				landscapeImage = Resources.loadFrame(4);
				groundTile = Resources.loadFrame(40);
				skyColor = skyPalettes[2];
				return;
			default:
				if (i == 4)
				{
					scoreMultiplier = 5;
					landscapeImage = Resources.loadFrame(5);
					groundTile = Resources.loadFrame(40);
					skyColor = skyPalettes[2];
				}
				return;
		}
	}


	/**
	 * Called from updateClimb() before loadScenery(stage). Stage stops at 4. Only stages 2 and 4
	 * change the pendulum speed, to 2 and 3. Calling it again at stage 4 sets speed 3 again.
	 */
	private void nextStage()
	{
		/* Advance the stage progression */
		if (stage < 4)
		{
			stage++;
		}
		switch (stage)
		{
			case 0:
				return;
			case 1:
				return;
			case 2:
				player.setDefaultSpeed(2);
				return;
			case 3:
				return;
			case 4:
				player.setDefaultSpeed(3);
				return;
			default:
				return;
		}
	}


	/**
	 * Order matters here. random and the three colour arrays must exist before startPhase(1), which rolls
	 * for effects and fills colorDeltas through setColorDeltas(int). birdImage and flyerSprite must exist
	 * before startPhase(1) places birds and the flyer.
	 */
	public final void startGame()
	{
		previousState = -1;
		state = -1;
		score = 0;
		scoreMultiplier = 1;
		message = null;
		random = new Random(System.currentTimeMillis());
		comboCount = 0;
		flashActive = false;
		hintTimer = 0;
		comboActive = false;
		comboTimer = 10;
		ticks = 0;
		triggerPending = false;
		scrollPosition = 0;
		countdownStep = 0;
		bonusDance = 1;
		cloudImage = Resources.loadImage(7);
		shadowImage = Resources.loadImage(26);
		birdImage = Resources.loadImage(30);
		birdX = new int[2];
		// These start above the screen. For example, an obstacle at y -90 is drawn at screen y 30
		// once the climb raises groundOffset to 120.
		obstacleX = new int[]{40, 140, 80, 110};
		obstacleY = new int[]{-90, -120, -160, -60};
		comboBadgeImage = Resources.loadImage(36);
		labelPanelImage = Resources.loadImage(42);
		Image flyerImage = Resources.loadImage(37);
		// The flyer image holds three frames side by side. The sequence shows each frame twice, so
		// the picture changes on every second nextFrame() call.
		flyerSprite = new Sprite(flyerImage, flyerImage.getWidth() / 3, flyerImage.getHeight());
		flyerSprite.setFrameSequence(new int[]{0, 0, 1, 1, 2, 2});
		stage = 0;
		landscapeImage = Resources.loadFrame(1);
		groundTile = Resources.loadFrame(38);
		skyColor = skyPalettes[0];
		gaugeImage = Resources.loadFrame(41);
		patternCounter = -1;
		Image actionImage = Resources.loadImage(22);
		// Eight frames side by side. paintAction(Graphics) selects a frame by actionType.
		actionSprite = new Sprite(actionImage, actionImage.getWidth() / 8, actionImage.getHeight());
		actionSprite.setRefPixelPosition(150, 35);
		// state is still -1 here, so nextAction() only clears the action to type 7 and does not roll one.
		nextAction();
		// A starting value for the gauge until the first updatePlay() copies player.targetLevel.
		gaugeLevel = 91;
		spinnerImage = Resources.loadImage(6);
		spinnerX = 70 + spinnerImage.getWidth() / 2 - 3;
		spinnerY = 152;
		spinnerFrame = 0;
		countdownImage = Resources.loadImage(29);
		BaseScreen.load(2);
		colorDeltas = new int[3];
		colorSigns = new int[3];
		currentColor = new int[3];
		startPhase(1);
		// releaseResources() and releasePlayResources() drop these, so each game makes them again.
		character = new CharacterSprite();
		player = new Pendulum();
		character.reset();
		player.reset();
		// setState(0) copies the -1 state into previousState, so previousState is set to 0 right after.
		setState(0);
		previousState = 0;
	}


	/**
	 * Sets the state directly, without setState's entry actions and without changing
	 * previousState.
	 */
	public final void restorePreviousState()
	{
		state = previousState;
	}


	/**
	 * setState(1) matches no case in setState's switch, so it only records the state being left.
	 * Menu 4 is shown whether or not the game was already paused.
	 */
	public final void requestPause()
	{
		if (state != 1)
		{
			setState(1);
		}
		MIDletController.getInstance().canvas.showMenu(4);
	}


	/**
	 * Pauses if the previous state is 0, 2, 3 or 6. Otherwise it moves state back to previousState
	 * and records 1 as the previous state.
	 */
	public final void pause()
	{
		if (previousState == 0 || previousState == 2 || previousState == 3 || previousState == 6)
		{
			requestPause();
		}
		else
		{
			state = previousState;
			previousState = 1;
		}
	}


	/**
	 * Advances the simulation for the current state: scrolling, animation, spawning and scoring.
	 */
	public final void update()
	{
		if (state != 1)
		{
			// The climb starts only in plain play, with no combo and no shown action, while the
			// player is falling at or above y 144.
			if (triggerPending && !comboActive && state == 0 && actionType == 7
					&& this.player.y <= 144 && this.player.falling)
			{
				triggerPending = false;
				setState(3);
			}
			// highlightTimer starts at 0 and rises by one per unpaused tick. The highlight
			// therefore clears 17 ticks after it starts.
			if (highlightTimer > 15)
			{
				highlightActive = false;
			}
			if (highlightActive)
			{
				highlightTimer++;
			}
		}
		switch (state)
		{
			case 0:
			case 6:
				updatePlay();
				updateSky();
				return;
			case 1:
				return;
			case 2:
				updateBonus();
				updateSky();
				return;
			case 3:
				updateClimb();
				updateSky();
				return;
			case 4:
				// Runs 200 ticks at 3 pixels each. changePending then makes the screen change
				// happen only once.
				if (scrollPosition < 600)
				{
					character.advance();
					scrollPosition += 3;
					blinkTimer = (blinkTimer + 1) % 10;
					return;
				}
				if (changePending)
				{
					MIDletController.getInstance().canvas.changeScreen(1, 5, -1, false, false);
					changePending = false;
					return;
				}
				return;
			case 5:
				// A game over with a rank message goes to screen 3, and one without goes to screen
				// 5. The change waits for the character animation set by setState(5) to finish.
				if (character.advance() && changePending)
				{
					if (message != null)
					{
						MIDletController.getInstance().canvas.changeScreen(1, 3, -1, false, false);
					}
					else
					{
						MIDletController.getInstance().canvas.changeScreen(1, 5, -1, false, false);
					}
					changePending = false;
					return;
				}
				return;
			default:
				return;
		}
	}


	/**
	 * Climb tick for state 3. While the player rests at y 59, the scenery scrolls by scrollSpeed.
	 * Otherwise the player steps. The first time 34 + groundOffset passes 220, the stage advances,
	 * new scenery loads and the scroll turns back down.
	 */
	private void updateClimb()
	{
		// Computed before this tick's scroll, so the stage change is tested against last tick's
		// offset.
		int limit = 34 + groundOffset;
		if (this.player.y == 59 && scrollSpeed != 0)
		{
			groundOffset += scrollSpeed;
			if (limit > 220 && !scrollReversed)
			{
				nextStage();
				loadScenery(stage);
				scrollReversed = true;
			}
			this.player.flipFrame();
		}
		else if (character.animState != 7)
		{
			this.player.step();
		}
		if (character.animState == 7)
		{
			if (character.advance())
			{
				setState(6);
				scrollSpeed = 0;
				scrollReversed = false;
			}
		}
		else
		{
			character.advance();
		}
		// Speed falls as the offset grows. For example, groundOffset 120 gives 5 on the way up and
		// -5 on the way down, and 170 gives 2 or -2.
		if (groundOffset < 111)
		{
			if (!scrollReversed)
			{
				scrollSpeed = 6;
			}
			else
			{
				scrollSpeed = -6;
			}
		}
		else if (groundOffset < 148)
		{
			if (!scrollReversed)
			{
				scrollSpeed = 5;
			}
			else
			{
				scrollSpeed = -5;
			}
		}
		else if (groundOffset < 167)
		{
			if (!scrollReversed)
			{
				scrollSpeed = 3;
			}
			else
			{
				scrollSpeed = -3;
			}
		}
		else if (!scrollReversed)
		{
			scrollSpeed = 2;
		}
		else
		{
			scrollSpeed = -2;
		}
		// Once the scroll has come back past zero, it is held at 0. Animation 7 then starts when
		// the player reaches y 160. updateClimb() waits for that animation to finish before switching to
		// state 6.
		if (groundOffset <= 0 && scrollReversed && character.animState != 7)
		{
			if (state == 3)
			{
				groundOffset = 0;
				scrollSpeed = 0;
				if (this.player.y >= 160)
				{
					character.setAnimation(7);
				}
			}
		}
	}


	/**
	 * Bonus tick for state 2. When the dance animation ends, it awards 100 × scoreMultiplier, so
	 * stage 2 gives 300, and returns to state 6.
	 */
	private void updateBonus()
	{
		ticks++;
		if (character.advance())
		{
			addScore(100 * scoreMultiplier);
			comboCount = 0;
			setState(6);
		}
	}


	/**
	 * Each phase first waits phaseDurations[phase] ticks. It then fades brightness and counts
	 * phaseElapsed until that passes phaseMaxDelta, and then moves to the next phase.
	 */
	private void updateSky()
	{
		if (phaseTimer > 0)
		{
			phaseTimer--;
		}
		else
		{
			skyBrightness += skyFadeStep;
			if (skyBrightness > 50)
			{
				skyBrightness = 50;
			}
			else if (skyBrightness < 0)
			{
				skyBrightness = 0;
			}
			phaseElapsed++;
			if (phaseElapsed > phaseMaxDelta)
			{
				int nextPhase = (phase + 1) % 4;
				// Entering phase 1 below stage 4 arms triggerPending. update() later spends it as a
				// switch to state 3.
				if (nextPhase == 1)
				{
					if (stage < 4)
					{
						triggerPending = true;
					}
				}
				startPhase(nextPhase);
			}
		}
		// Birds move only in phase 1, and startPhase(int) clears birdCount for the other phases.
		if (phase == 1)
		{
			moveBirds();
		}
		if (zigzagActive)
		{
			updateZigzag();
			return;
		}
		if (streakActive)
		{
			updateStreaks();
		}
	}


	/**
	 * Phase 1 places new birds and a new flyer. A roll of 0 to 3 out of 10 turns on one sky
	 * effect: zigzags on stages 2 and 4, or streaks on stage 3. Stages 0 and 1 get none.
	 */
	private void startPhase(int phaseIndex)
	{
		if (phaseIndex == 1)
		{
			placeBirds();
			placeFlyer();
		}
		else
		{
			birdCount = 0;
		}
		setPhase(phaseIndex);
		zigzagActive = false;
		streakActive = false;
		if (Math.abs(random.nextInt()) % 10 < 4)
		{
			if (stage == 2 || stage == 4)
			{
				zigzagActive = true;
				zigzagOffset = 0;
				return;
			}
			if (stage == 3)
			{
				streakActive = true;
				streakIndex = 0;
				streakOffset = 0;
				streakCounter = 0;
			}
		}
	}


	/**
	 * Resets the phase's wait and elapsed count, recomputes the colour steps toward the next key
	 * colour, and sets the cloud half and the brightness ramp for the phase.
	 */
	private void setPhase(int phaseIndex)
	{
		this.phase = phaseIndex;
		phaseTimer = phaseDurations[phaseIndex];
		phaseElapsed = 0;
		setColorDeltas(phaseIndex);
		switch (phaseIndex)
		{
			case 0:
				cloudFrame = 1;
				skyBrightness = 0;
				skyFadeStep = 1;
				return;
			case 1:
				cloudFrame = 1;
				skyBrightness = 50;
				skyFadeStep = 0;
				return;
			case 2:
				cloudFrame = 1;
				skyBrightness = 50;
				skyFadeStep = -1;
				return;
			case 3:
				cloudFrame = 0;
				skyBrightness = 0;
				skyFadeStep = 0;
				return;
			default:
				return;
		}
	}


	/**
	 * The flyer crosses the screen in the opposite direction to the birds. With birdsLeft false,
	 * the birds start at x 176 and move left, while the flyer starts off the left edge, mirrored,
	 * and moves right. Its y is 0 to 19 plus groundOffset.
	 */
	private void placeFlyer()
	{
		flyerY = Math.abs(random.nextInt()) % 20;
		if (!birdsLeft)
		{
			flyerX = -flyerSprite.getWidth();
			flyerSprite.setTransform(2);
		}
		else
		{
			flyerX = 176;
			flyerSprite.setTransform(0);
		}
		flyerSprite.setPosition(flyerX, flyerY + groundOffset);
	}


	/**
	 * Precomputes per-channel colour deltas and signs for interpolating the sky between the current phase and the next.
	 * @param phaseIndex start phase index; next phase is (phaseIndex+1) mod 4.
	 */
	private void setColorDeltas(int phaseIndex)
	{
		/* Start and target key colour */
		int from = phaseIndex;
		int to = (phaseIndex + 1) % 4;
		phaseMaxDelta = 0;
		// Example from phase 3 to phase 0: {0, 12, 44} to {190, 33, 10} gives signs +1, +1, -1 and
		// deltas 190, 21, 34. phaseMaxDelta is 190.
		for (int channel = 0; channel < 3; channel++)
		{
			if (skyKeyColors[to][channel] >= skyKeyColors[from][channel])
			{
				colorSigns[channel] = 1;
				colorDeltas[channel] = skyKeyColors[to][channel] - skyKeyColors[from][channel];
			}
			else
			{
				colorSigns[channel] = -1;
				colorDeltas[channel] = skyKeyColors[from][channel] - skyKeyColors[to][channel];
			}

			if (colorDeltas[channel] > phaseMaxDelta)
			{
				phaseMaxDelta = colorDeltas[channel];
			}
		}
	}


	/**
	 * hitValue comes from player.pickTarget() or is 175 when the player reaches y 175, and -1 is
	 * ignored. The method restarts play from state 6, counts combos and bonus entry, starts or
	 * advances the shown action, and scores the hit. It plays one sound, the default sound only if
	 * no other sound has played.
	 */
	private void handleHit(int hitValue)
	{
		int hitHandled = 0;
		if (hitValue == -1)
		{
			return;
		}
		// comboTimer counts hits, except while a trigger is pending. Reaching 20 starts combo mode
		// in updatePlay(). Once combo mode has reset it to 0, 10 more hits end it.
		if (!triggerPending)
		{
			comboTimer++;
		}
		// A hit in state 6 resumes play. It sets the player state from the waiting action, or to 6
		// if there is none.
		if (state == 6)
		{
			if (actionType == 7)
			{
				this.player.setState(6);
			}
			else
			{
				this.player.setState(actionType);
			}
			setState(0);
		}
		if (countdownStep < 5)
		{
			countdownStep++;
		}
		if (hitValue == 160)
		{
			glowActive = true;
			comboCount++;
			if (comboActive)
			{
				// Only during combo mode do three consecutive 160 hits start the bonus. hitHandled
				// stops a second sound from playing.
				if (comboCount >= 3)
				{
					MIDletController.getSoundPlayer().play(2);
					hitHandled = 1;
					this.player.onHit(hitValue);
					character.react(hitValue);
					setState(2);
				}
			}
			// A 160 hit while an action waits starts that action. It starts the highlight blink,
			// sets the player state to the action type and shows its label.
			if (actionTimer == -1 && actionType != 7)
			{
				highlightActive = true;
				highlightTimer = (actionTimer = 0);
				if (hitHandled == 0)
				{
					hitHandled = 1;
					MIDletController.getSoundPlayer().play(5);
				}
				this.player.setState(actionType);
				startFlash();
			}
		}
		else
		{
			comboCount = 0;
		}
		// For types 0 to 4, the starting hit already raises actionTimer to 1, so the action ends
		// on its fourth hit. Type 5 ends on ticks in updatePlay() instead.
		if (actionTimer == -1)
		{
			nextAction();
		}
		else if (actionType == 0 || actionType == 1 || actionType == 2 || actionType == 3 || actionType == 4)
		{
			actionTimer++;
			if (actionTimer > 3)
			{
				patternCounter = -1;
				this.player.setState(6);
				nextAction();
			}
		}
		// Skipped when this hit has just moved the game into state 2, where onHit and react have
		// already run.
		if (state == 0)
		{
			this.player.onHit(hitValue);
			character.react(hitValue);
		}
		addScoreFor(hitValue);
		if (hitHandled == 0)
		{
			MIDletController.getSoundPlayer().play(1);
		}
	}


	/**
	 * Play tick for states 0 and 6. It starts combo mode, reads the fire key, moves the player and
	 * character, times action type 5, checks the gauge for game over, and runs the glow, combo and
	 * label timers.
	 */
	private void updatePlay()
	{
		if (comboTimer >= 20)
		{
			if (!comboActive)
			{
				comboActive = true;
				comboCount = (comboTimer = 0);
			}
		}
		if (countdownStep < 5)
		{
			hintTimer++;
		}
		if ((MIDletController.getInstance().canvas.getKeyStates(false) & GameCanvas.FIRE_PRESSED) != 0)
		{
			handleHit(this.player.pickTarget());
		}
		// Animation 9 plays while the player is at or above y 80, and animation 0 plays below it.
		if (this.player.y <= 80 && character.animState == 0)
		{
			character.setAnimation(9);
		}
		else if (this.player.y > 80 && character.animState == 9)
		{
			character.setAnimation(0);
		}
		this.player.step();
		character.advance();
		if (actionTimer != -1 && actionType == 5)
		{
			// Type 5 lasts 31 ticks from the hit that starts it.
			actionTimer++;
			if (actionTimer > 30)
			{
				patternCounter = -1;
				this.player.setState(6);
				nextAction();
			}
		}
		if (this.player.y == 175)
		{
			handleHit(175);
		}
		gaugeLevel = this.player.targetLevel;
		// A gaugeLevel of 123 or more ends the game. The rank name for the score becomes the
		// message, and the score is saved.
		if (123 - gaugeLevel <= 0)
		{
			MIDletController.getSoundPlayer().play(4);
			message = Resources.getRankName(score);
			setState(5);
			GameSession.saveScore(score);
		}
		if (glowActive && glowRadius < 5)
		{
			glowRadius++;
		}
		else
		{
			glowRadius = 0;
			glowActive = false;
		}
		// Combo mode ends after 10 hits counted since it began, since comboTimer was reset to 0
		// when it started.
		if (comboActive && comboTimer >= 10)
		{
			comboActive = false;
			comboTimer = 0;
			comboCount = 0;
		}
		if (flashActive)
		{
			flashTimer++;
			if (flashTimer == 20)
			{
				flashActive = false;
			}
		}
	}


	/**
	 * Returns a value for the current spinnerFrame, then counts spinnerFrame down from 3 to 0 and
	 * wraps. Starting from 0, the values come out 0, 6, 3, 5, 0, and so on. paintSpinner(Graphics)
	 * passes the value to Resources.drawRegion.
	 */
	private int nextSpinnerFrame()
	{
		int frame = 0;
		switch (spinnerFrame)
		{
			case 0:
				frame = 0;
				break;
			case 1:
				frame = 5;
				break;
			case 2:
				frame = 3;
				break;
			case 3:
				frame = 6;
				break;
		}
		spinnerFrame--;
		if (spinnerFrame < 0)
		{
			spinnerFrame = 3;
		}
		return frame;
	}


	/**
	 * Base points per hit value times scoreMultiplier. For example, a 144 hit at stage 1 scores 2
	 * × 2 = 4. Other values score nothing.
	 */
	private void addScoreFor(int hitValue)
	{
		switch (hitValue)
		{
			case 134:
			case 175:
				addScore(1 * scoreMultiplier);
				return;
			case 144:
			case 169:
				addScore(2 * scoreMultiplier);
				return;
			case 160:
				addScore(5 * scoreMultiplier);
				return;
			default:
				return;
		}
	}


	/**
	 * While paused, it draws the state that was paused, so the scene stays visible behind the
	 * menu.
	 */
	public final void paint(Graphics graphics)
	{
		if (state == 1)
		{
			paintState(graphics, previousState);
			return;
		}
		paintState(graphics, state);
	}


	private void paintState(Graphics graphics, int s)
	{
		switch (s)
		{
			case 0:
			case 6:
				paintScene(graphics);
				paintSpinner(graphics);
				if (comboActive)
				{
					paintCombo(graphics);
				}
				character.paint(graphics);
				player.paint(graphics);
				return;
			case 1:
				return;
			case 2:
				paintScene(graphics);
				character.paint(graphics);
				return;
			case 3:
				paintScene(graphics);
				character.paint(graphics);
				// The player is hidden while character animation 7 plays at the end of the climb.
				if (character.animState != 7)
				{
					player.paint(graphics);
					return;
				}
				return;
			case 4:
				paintEndSequence(graphics);
				return;
			case 5:
				paintScene(graphics);
				character.paint(graphics);
				return;
		}
	}


	/**
	 * Ending scene for state 4. Ground, landscape and clouds are drawn twice, 176 pixels apart,
	 * and shifted by scrollPosition % 176 so they wrap. For example, scrollPosition 300 gives
	 * offset 124, so the copies start at x -52 and x 124.
	 */
	private void paintEndSequence(Graphics graphics)
	{
		BaseScreen.fillScreen(graphics, skyColor[0] + skyBrightness, skyColor[1] + skyBrightness,
				skyColor[2] + skyBrightness);
		paintSky(graphics);
		int offset = scrollPosition % 176;
		for (int tile = 0; tile < 6; tile++)
		{
			graphics.drawImage(groundTile, groundTile.getWidth() * tile + offset - 176, 220 - groundTile.getHeight() + groundOffset,
					20);
			graphics.drawImage(groundTile, groundTile.getWidth() * tile + offset, 220 - groundTile.getHeight() + groundOffset, 20);
		}
		graphics.drawImage(landscapeImage, offset - 176, 58 + groundOffset, 20);
		graphics.drawImage(landscapeImage, offset, 58 + groundOffset, 20);
		if (cloudImage != null)
		{
			Resources.drawRegion(graphics, cloudImage, (cloudFrame * cloudImage.getWidth()) / 2, 0,
					cloudImage.getWidth() / 2, cloudImage.getHeight(), 0, 34 + offset - 176, 34 + groundOffset, 20);
			Resources.drawRegion(graphics, cloudImage, (cloudFrame * cloudImage.getWidth()) / 2, 0,
					cloudImage.getWidth() / 2, cloudImage.getHeight(), 0, 120 + offset - 176, 34 + groundOffset, 20);
			Resources.drawRegion(graphics, cloudImage, (cloudFrame * cloudImage.getWidth()) / 2, 0,
					cloudImage.getWidth() / 2, cloudImage.getHeight(), 0, 34 + offset, 34 + groundOffset, 20);
			Resources.drawRegion(graphics, cloudImage, (cloudFrame * cloudImage.getWidth()) / 2, 0,
					cloudImage.getWidth() / 2, cloudImage.getHeight(), 0, 120 + offset, 34 + groundOffset, 20);
		}
		character.paint(graphics);
		BaseScreen.drawText(0, message, 88, 205, 20, graphics);
		// The bordered banner is drawn only when BaseScreen resource 0 is loaded, which
		// setState(4) does. Its text blinks with blinkTimer.
		if (BaseScreen.isLoaded(0))
		{
			graphics.setColor(16777214);
			int textWidth = BaseScreen.measureText(0, Resources.texts[30]) + 10;
			int textHeight = BaseScreen.getLineHeight(0) + 4;
			int boxX = (176 - textWidth) / 2;
			graphics.fillRect(boxX - 1, 9, textWidth + 2, textHeight + 2);
			graphics.setColor(26112);
			graphics.fillRect(boxX, 10, textWidth, textHeight);
			if (blinkTimer < 5)
			{
				BaseScreen.drawText(0, Resources.texts[30], 88, 12, 17, graphics);
			}
		}
	}


	private void paintScore(Graphics graphics)
	{
		BaseScreen.drawText(2, String.valueOf(score), 2, 7, 20, graphics);
	}


	/**
	 * The glow draws a filled circle that shrinks by 2 pixels per radius step and an outline that
	 * grows by 2. At radius 2, for example, the fill is 7 by 7 at (11, 134) and the outline is 15
	 * by 15 at (7, 130).
	 */
	private void paintCombo(Graphics graphics)
	{
		if (comboCount >= 0)
		{
			graphics.drawImage(comboBadgeImage, 7, 130, 20);
			if (glowActive)
			{
				graphics.setColor(1891839);
				int radius = glowRadius;
				graphics.fillArc(radius + 7 + 2, radius + 130 + 2, 11 - 2 * radius,
						11 - 2 * radius, 0, 360);
				graphics.drawArc(7 - radius + 2, 130 - radius + 2, 11 + 2 * radius, 11 + 2 * radius,
						0, 360);
			}
			BaseScreen.drawText(1, String.valueOf(comboCount), 12, 133, 20, graphics);
		}
	}


	/**
	 * Draws the scene from back to front: sky, birds, obstacles, ground, landscape, shadow,
	 * clouds, countdown, sky effects, score, gauge, label and action. Each scenery item is shifted
	 * down by groundOffset.
	 */
	private void paintScene(Graphics graphics)
	{
		BaseScreen.fillScreen(graphics, skyColor[0] + skyBrightness, skyColor[1] + skyBrightness, skyColor[2] + skyBrightness);
		paintSky(graphics);
		if (phase == 1)
		{
			paintBirds(graphics);
		}
		// previousState 3 also covers a pause during the climb and the state 6 that the climb ends
		// in.
		if (state == 3 || previousState == 3)
		{
			paintObstacles(graphics);
		}
		for (int tile = 0; tile < 6; tile++)
		{
			graphics.drawImage(groundTile, groundTile.getWidth() * tile, 220 - groundTile.getHeight() + groundOffset,
					20);
		}
		Resources.drawRegion(graphics, landscapeImage, 0, 0, landscapeImage.getWidth(), landscapeImage.getHeight(), 0, 0, 58 + groundOffset, 20);
		graphics.drawImage(shadowImage, 86, 175 + groundOffset, 20);
		if (cloudImage != null)
		{
			Resources.drawRegion(graphics, cloudImage, (cloudFrame * cloudImage.getWidth()) / 2, 0, cloudImage.getWidth() / 2, cloudImage.getHeight(), 0, 34, 34 + groundOffset, 20);
			Resources.drawRegion(graphics, cloudImage, (cloudFrame * cloudImage.getWidth()) / 2, 0,
					cloudImage.getWidth() / 2, cloudImage.getHeight(), 0, 120, 34 + groundOffset, 20);
		}
		paintCountdown(graphics);
		if (zigzagActive)
		{
			paintZigzag(graphics);
		}
		else if (streakActive)
		{
			paintStreaks(graphics);
		}
		paintScore(graphics);
		paintGauge(graphics);
		if (state != 5)
		{
			paintLabel(graphics);
			paintAction(graphics);
		}
	}


	/**
	 * Shown until the fifth hit. The digit blinks during 2 of every 5 hintTimer ticks.
	 */
	private void paintCountdown(Graphics graphics)
	{
		if (countdownStep < 5)
		{
			graphics.drawImage(countdownImage, 29, 138 + groundOffset, 20);
			if (hintTimer % 5 < 2)
			{
				BaseScreen.drawText(2, "5", 29 + countdownImage.getWidth() / 2 - 2, 138 + groundOffset + countdownImage.getHeight() / 2, 3, graphics);
			}
		}
	}


	/**
	 * A waiting action is drawn inside the countdown badge. A started action blinks there during
	 * the highlight, keeping the position it had while waiting. After that it sits at (6, 130)
	 * unless combo mode puts the combo badge in that spot.
	 */
	private void paintAction(Graphics graphics)
	{
		if (actionType == 0 || actionType == 1 || actionType == 4 || actionType == 2 || actionType == 5
				|| actionType == 3)
		{
			actionSprite.setFrame(actionType);
			if (actionTimer == -1)
			{
				graphics.drawImage(countdownImage, 29, 138 + groundOffset, 20);
				actionSprite.setPosition(34, 143 + groundOffset);
				actionSprite.paint(graphics);
				return;
			}
			if (highlightActive && highlightTimer < 15)
			{
				graphics.drawImage(countdownImage, 29, 138 + groundOffset, 20);
				if (highlightTimer % 5 <= 2)
				{
					actionSprite.paint(graphics);
					return;
				}
			}
			else if (!comboActive)
			{
				actionSprite.setPosition(6, 130);
				actionSprite.paint(graphics);
			}
		}
	}


	/**
	 * The bar is 123 - gaugeLevel pixels tall. The colour changes at levels 75 and 107, so the
	 * starting level of 91 uses the second colour with a 32-pixel bar.
	 */
	private void paintGauge(Graphics graphics)
	{
		Resources.drawRegion(graphics, gaugeImage, 0, 0, gaugeImage.getWidth(), gaugeImage.getHeight(), 0, 7, 53 + groundOffset, 20);
		if (gaugeLevel < 75)
		{
			graphics.setColor(1891839);
		}
		else if (gaugeLevel < 107)
		{
			graphics.setColor(16776960);
		}
		else
		{
			graphics.setColor(16711680);
		}
		graphics.fillRect(12, gaugeLevel + groundOffset, 6, 123 - gaugeLevel);
	}


	private void paintSpinner(Graphics graphics)
	{
		int frame = 0;
		// While paused, frame 0 is drawn and spinnerFrame does not advance, so the spinner stops.
		if (state != 1)
		{
			frame = nextSpinnerFrame();
		}
		Resources.drawRegion(graphics, spinnerImage, 0, 0, spinnerImage.getWidth(), spinnerImage.getHeight(), frame,
				spinnerX, spinnerY, 3);
	}


	/**
	 * Label priority: combo text first, then the current action's label while the flash lasts,
	 * then the bonus text in state 2.
	 */
	private void paintLabel(Graphics graphics)
	{
		String text = "";
		int show = 0;
		// The text's top sits 4 pixels below the top of the label panel.
		int textY = 220 - labelPanelImage.getHeight() - 2 + 4;
		if (comboActive)
		{
			text = Resources.texts[29];
			show = 1;
		}
		else if (actionType < 6 && flashActive)
		{
			text = actionLabels[actionType];
			show = 1;
		}
		else if (state == 2)
		{
			// In state 2 the bonus text shows 3 of every 5 ticks, and the label from texts[29]
			// shows otherwise.
			if (ticks % 5 <= 2)
			{
				text = new StringBuffer().append("+ ").append(100 * scoreMultiplier).toString();
				show = 1;
			}
			else
			{
				text = Resources.texts[29];
				show = 1;
			}
		}
		if (show != 0)
		{
			paintLabelPanel(graphics);
			BaseScreen.drawText(1, text, 88, textY, 17, graphics);
		}
	}


	private void paintLabelPanel(Graphics graphics)
	{
		int y = 220 - labelPanelImage.getHeight() - 2;
		// Anchor 17 is HCENTER | TOP in MIDP Graphics, so the panel is centred on x 88, just above
		// the bottom of the screen.
		graphics.drawImage(labelPanelImage, 88, y, 17);
	}


	/**
	 * Moves the streaks 2 pixels per tick. After passing one 36-pixel spacing, the offset drops
	 * back and the pattern index steps back one, wrapping from 0 to 5. For example, an offset of
	 * 36 becomes 38 and then 2.
	 */
	private void updateStreaks()
	{
		streakOffset += 2;
		if (streakOffset > streakSpacing)
		{
			streakOffset -= streakSpacing;
			streakIndex--;
			if (streakIndex < 0)
			{
				streakIndex = streakCount - 1;
			}
		}
	}


	/**
	 * Draws 7 rows starting one spacing above the top, so a row is ready to slide in. Each row
	 * uses the next pattern after the previous row's.
	 */
	private void paintStreaks(Graphics graphics)
	{
		graphics.setColor(16777215);
		int yBase = streakOffset - streakSpacing;
		int pattern = streakIndex - 1;
		if (pattern < 0)
		{
			pattern = streakCount - 1;
		}
		for (int row = -1; row < streakCount; row++)
		{
			int k = 0;
			for (int j = 1; j < streakPositions[pattern].length; j += 2)
			{
				if (streakPatterns[pattern][k] == 1)
				{
					graphics.fillRect(streakPositions[pattern][j],
							streakPositions[pattern][j + 1] + groundOffset + yBase, streakPatterns[pattern][k],
							streakPatterns[pattern][k]);
				}
				else
				{
					// This line and the next one form a plus sign of the entry's size. For size 3
					// at (x, y), they are a horizontal line from x to x + 2 and a vertical line
					// from y - 1 to y + 1 at x + 1.
					graphics.drawLine(streakPositions[pattern][j], streakPositions[pattern][j + 1] + groundOffset + yBase,
							streakPositions[pattern][j] + streakPatterns[pattern][k] - 1,
							streakPositions[pattern][j + 1] + groundOffset + yBase);
					graphics.drawLine(streakPositions[pattern][j] + streakPatterns[pattern][k] / 2,
							streakPositions[pattern][j + 1] + groundOffset + yBase - streakPatterns[pattern][k] / 2,
							streakPositions[pattern][j] + streakPatterns[pattern][k] / 2,
							streakPositions[pattern][j + 1] + groundOffset + yBase + streakPatterns[pattern][k] / 2);
				}
				k++;
			}
			yBase += streakSpacing;
			pattern = (pattern + 1) % streakCount;
		}
	}


	/**
	 * Steps back through the four patterns, one per tick, so each row changes pattern every tick
	 * rather than moving by pixels.
	 */
	private void updateZigzag()
	{
		zigzagOffset--;
		if (zigzagOffset < 0)
		{
			zigzagOffset = zigzagCount - 1;
		}
	}


	/**
	 * Draws four rows of slanted lines at offsets 0, 55, 110 and 165, each running from (x, y) to
	 * (x - 3, y + 7). A second pass adds two short strokes at each line's lower end for rows at
	 * offsets 110 and 165, starting from the pattern one before zigzagOffset.
	 */
	private void paintZigzag(Graphics graphics)
	{
		graphics.setColor(16777215);
		int yOffset = 0;
		int t = this.zigzagOffset;
		for (int row = 0; row < zigzagCount; row++)
		{
			for (int col = 0; col < zigzagPatterns[t].length; col += 2)
			{
				short x = zigzagPatterns[t][col];
				int y = zigzagPatterns[t][col + 1] + yOffset + groundOffset;
				graphics.drawLine(x, y, x - 3, y + 7);
			}
			yOffset += this.zigzagSpacing;
			t = (t + 1) % zigzagCount;
		}
		if (--t < 0)
		{
			t = zigzagCount - 1;
		}
		int row = (zigzagCount - 2) * this.zigzagSpacing;
		for (int rep = 0; rep < 2; rep++)
		{
			for (int col = 0; col < zigzagPatterns[t].length; col += 2)
			{
				short x  = zigzagPatterns[t][col];
				int y = zigzagPatterns[t][col + 1] + row + groundOffset;
				graphics.drawLine(x - 3, y + 7, x - 3 - 2, y + 7 - 2);
				graphics.drawLine(x - 3, y + 7, x - 3 + 2, y + 7 - 2);
			}
			row += this.zigzagSpacing;
			t = (t + 1) % zigzagPatterns.length;
		}
	}


	/**
	 * Each channel is key + min(phaseElapsed, delta) × sign, so it stays at the key colour while
	 * phaseTimer waits. For example, phase 0 at elapsed 50 gives (140, 83, 60) for the top band,
	 * and each lower band adds 15 per channel, up to 255.
	 */
	private void paintSky(Graphics graphics)
	{
		int y = 0;
		for (int channel = 0; channel < 3; channel++)
		{
			currentColor[channel] = phaseElapsed;
			if (phaseElapsed > colorDeltas[channel])
			{
				currentColor[channel] = colorDeltas[channel];
			}
			currentColor[channel] = skyKeyColors[this.phase][channel] + currentColor[channel] * colorSigns[channel];
		}
		for (int band = 0; band < skyBandCount; band++)
		{
			graphics.setColor(currentColor[0], currentColor[1], currentColor[2]);
			if (band == 0)
			{
				// The top band is stretched by groundOffset above and below, so it still reaches
				// the second band when the sky moves down.
				graphics.fillRect(0, y - groundOffset, 176, skyBandHeights[band] + groundOffset * 2);
			}
			else
			{
				graphics.fillRect(0, y + groundOffset, 176, skyBandHeights[band]);
			}
			for (int c = 0; c < 3; c++)
			{
				currentColor[c] += 15;
				if (currentColor[c] > 255)
				{
					currentColor[c] = 255;
				}
			}
			y += skyBandHeights[band];
		}
	}


	/**
	 * Records the old state first, so restorePreviousState() and pause() can go back to it.
	 */
	public final void setState(int newState)
	{
		this.previousState = state;
		state = newState;
		switch (state)
		{
			// Returning to play puts the scenery back at rest.
			case 0:
				groundOffset = 0;
				return;
			// The bonus resets combo counters and bonus ticks, and plays the next dance in the
			// cycle.
			case 2:
				{
					BaseScreen.unload(0);
					ticks = (comboTimer = 0);
					comboCount = 0;
					comboActive = false;
					if (bonusDance < 4)
					{
						bonusDance++;
					}
					else
					{
						bonusDance = 1;
					}
					character.setAnimation(bonusDance);
					return;
				}
			// The climb turns off sky effects and starts animation 9 for the character and state 9
			// for the player.
			case 3:
				{
					BaseScreen.unload(0);
					comboCount = 0;
					zigzagActive = false;
					streakActive = false;
					character.setAnimation(9);
					player.setState(9);
					return;
				}
			case 4:
				{
					zigzagActive = false;
					streakActive = false;
					changePending = true;
					// Keeps landscapeImage, groundTile and cloudImage, which paintEndSequence(Graphics) still
					// draws in state 4.
					releasePlayResources();
					BaseScreen.load(0);
					// Sets phase 3's key colour and cloud half for the ending. Stage 4 scenery is
					// loaded unless it is already in use.
					setPhase(3);
					if (stage != 4)
					{
						loadScenery(4);
					}
					character.setAnimation(10);
					return;
				}
			case 5:
				{
					changePending = true;
					BaseScreen.unload(0);
					character.setAnimation(6);
					break;
				}
			// Puts the player at y 144 in state 8 until the next hit resumes play.
			case 6:
				{
					BaseScreen.unload(0);
					player.setY(144);
					player.setState(8);
					return;
				}
		}
	}


	/**
	 * Clears the action to type 7, then rolls only in state 0 with no combo, no pending trigger
	 * and comboTimer below 17. With patternCounter from 6 to 19, a roll of 0 to 5 out of 14 picks
	 * that type. At 20 a type is forced. After a pick, the counter restarts at 0.
	 */
	private void nextAction()
	{
		actionTimer = -1;
		actionType = 7;
		if (!comboActive)
		{
			if (!triggerPending)
			{
				if (state == 0)
				{
					if (comboTimer + 3 < 20)
					{
						if (patternCounter > 5 && patternCounter < 20)
						{
							int roll = Math.abs(random.nextInt()) % 14;
							if (roll < 6)
							{
								patternCounter = -1;
								actionType = roll;
							}
						}
						else if (patternCounter >= 20)
						{
							patternCounter = -1;
							actionType = Math.abs(random.nextInt()) % 6;
						}
						patternCounter++;
						return;
					}
				}
			}
		}
	}


	private void paintObstacles(Graphics graphics)
	{
		for (int i = 0; i < obstacleX.length; i++)
		{
			Resources.drawRegion(graphics, birdImage, 0, 0,
					birdImage.getWidth(), birdImage.getHeight(), 0, obstacleX[i], obstacleY[i] + groundOffset, 20);
		}
	}


	/**
	 * A second bird is drawn 10 pixels below the first. Birds face transform 0 when birdsLeft is
	 * set and transform 2 otherwise.
	 */
	private void paintBirds(Graphics graphics)
	{
		int y = this.birdBaseY;
		for (int index = 0; index < birdCount; index++)
		{
			if (index > 0)
			{
				y += 10;
			}
			int facing;
			if (birdsLeft)
			{
				facing = 0;
			}
			else
			{
				facing = 2;
			}
			Resources.drawRegion(graphics, birdImage, 0, 0,
					birdImage.getWidth(), birdImage.getHeight(), facing, birdX[index], y + groundOffset, 20);
		}
		flyerSprite.paint(graphics);
	}


	/**
	 * The first coin flip sets birdsLeft, and every bird starts from the edge it gives. birdCount
	 * is 0 to 2, which fits birdX.
	 */
	private void placeBirds()
	{
		birdCount = Math.abs(random.nextInt()) % 3;
		birdX = new int[2];
		for (int i = 0; i < 2; i++)
		{
			if (i == 0 ? Math.abs(random.nextInt()) % 2 == 0 : birdsLeft)
			{
				birdsLeft = true;
				birdX[i] = -birdImage.getWidth();
			}
			else
			{
				birdsLeft = false;
				birdX[i] = 176;
			}
		}
		if (birdCount == 1)
		{
			// One bird flies between y 6 and 13. Two birds fly at 6 and 16, since paintBirds(Graphics) adds
			// 10 per extra bird.
			this.birdBaseY = 6 + Math.abs(random.nextInt() % 8);
			return;
		}
		if (birdCount == 2)
		{
			this.birdBaseY = 6;
		}
	}


	/**
	 * Birds move 1 and 2 pixels per tick, taken from birdSpeeds by index. The flyer moves 2
	 * pixels per tick.
	 */
	private void moveBirds()
	{
		for (int i = 0; i < birdCount; i++)
		{
			if (birdsLeft)
			{
				birdX[i] += birdSpeeds[i];
			}
			else
			{
				birdX[i] -= birdSpeeds[i];
			}
		}
		if (!birdsLeft)
		{
			flyerX += 2;
		}
		else
		{
			flyerX -= 2;
		}
		// The flyer's y is recomputed from groundOffset on each call, so it follows the scenery
		// scroll.
		flyerSprite.nextFrame();
		flyerSprite.setPosition(flyerX, flyerY + groundOffset);
	}


	/**
	 * Capping at 999999 keeps the score within the six digits that paintScore(Graphics) draws.
	 */
	private void addScore(int amount)
	{
		score += amount;
		if (score > 999999)
		{
			score = 999999;
		}
	}


	/**
	 * updatePlay() counts flashTimer up to 20, and paintLabel(Graphics) shows the action label
	 * during that time.
	 */
	private void startFlash()
	{
		flashTimer = 0;
		flashActive = true;
	}
}
