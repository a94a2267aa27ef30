/*
 * Loads one level into world objects and runs it. loadStep fills the static background, streak and
 * countdown tables in other classes, and keeps the level and layout records. loadLevel turns those
 * records into gravity fields and actors and creates the camera. update advances actors in bounded
 * sub-steps and attaches them to fields, and paint draws the camera view in layers. KeyHandler
 * holds the player, the main actor list and the input flags, and this class forwards commands to
 * it. loadStep type 1 must come before loadLevel, and loadLevel must come before update and paint,
 * because they dereference map.
 */
import javax.microedition.lcdui.Graphics;

public final class GameWorld {
   /**
    * Level record list stored by loadStep type 1. loadLevel builds fields and placed actors from
    * its items, and its flag and color can recolor them.
    */
   private AnimLayer levelData;
   /**
    * Layout stored together with levelData. Its blocks spawn KeyHandler actors, and its flag and
    * dataLength can recolor them.
    */
   private LevelLayout config;
   /**
    * Camera created by loadLevel and shared with keyHandler; it stays null before the first load.
    */
   GameCamera map;
   /**
    * Receives the commands and sprite events forwarded by sendCommand, playerDied and
    * sendSpriteEvent.
    */
   GameEngine dispatcher;
   KeyHandler keyHandler = new KeyHandler(this);
   /**
    * Gravity fields; only the first count entries are live, and slots beyond count may still hold
    * instances that loadLevel reuses.
    */
   ItemBag objects = new ItemBag();
   /**
    * Level-placed actors of kind 1, painted beneath the fields' orbit sprites.
    */
   private SpriteList sprites = new SpriteList();
   /**
    * Level-placed actors of every other kind, painted over the fields' orbit sprites.
    */
   private SpriteList secondarySprites = new SpriteList();

   /**
    * Runs one loading phase selected by type: 0 clears all objects, 1 keeps the level and layout
    * records for loadLevel, 2 builds the background color, stars, streaks and countdown graphics,
    * and 3 copies the flight permission; other values do nothing. section is read only for type 2,
    * where it may be null, and chunk is read only for type 3.
    */
   public final void loadStep(
      int type, ChunkLoader chunk, SectionLoader section, AnimLayer layer, LevelLayout layout
   ) {
      if (type == 0) {
         this.clearAll();
      } else {
         if (type == 1) {
            this.levelData = layer;
            this.config = layout;
            return;
         }

         if (type == 2) {
            if (section != null) {
               // The section's two size values are treated as the two inputs of blendColor. Their
               // blend at weight 128 becomes colorTable[0], which paint uses as the full-screen
               // background fill.
               RectPainter.cacheIndex = section.unpackedSize;
               RectPainter.cacheCount = section.packedSize;
               RectPainter.colorTable = new int[1];
               int mixed = Geometry.blendColor(RectPainter.cacheIndex, RectPainter.cacheCount, 128);

               for (int i = 0; i < 1; i++) {
                  RectPainter.colorTable[0] = mixed;
               }
            } else {
               // Without a section only the two cache values are set; colorTable is not recreated
               // and keeps whatever an earlier call stored.
               RectPainter.cacheIndex = 16777215;
               RectPainter.cacheCount = 0;
            }

            // Both star coordinates use the larger screen dimension as their range, so the stars
            // cover the screen in either orientation.
            int starRange = Math.max(Platform.getWidth(), Platform.getHeight());
            TileTables.tileSets = new Animation[20];
            TileTables.tileIndices = new int[20][];

            for (int i = 0; i < 20; i++) {
               TileTables.tileSets[i] = new Animation(ImageUtil.load(196621, true), true);
               TileTables.tileIndices[i] = new int[]{Geometry.random(starRange), Geometry.random(starRange)};
            }

            int streakRange = Math.max(Platform.getHeight(), Platform.getWidth());
            int white = 16777215;
            // The streak color starts from the same blend as the background and is then mixed with
            // white twice, each time at weight 128.
            KeyClassifier.streakColor = Geometry.blendColor(RectPainter.cacheIndex, RectPainter.cacheCount, 128);
            KeyClassifier.streakColor = Geometry.blendColor(white, KeyClassifier.streakColor, 128);
            KeyClassifier.streakColor = Geometry.blendColor(white, KeyClassifier.streakColor, 128);
            KeyClassifier.table = new int[15][2];

            for (int i = 0; i < 15; i++) {
               // Streak positions are stored shifted left by 11, so they can be moved by the
               // player's velocity each frame and shifted back for drawing; pixel 100 is stored as
               // 204800.
               KeyClassifier.table[i][0] = Geometry.random(streakRange) << 11;
               KeyClassifier.table[i][1] = Geometry.random(streakRange) << 11;
            }

            ScoreScreen.initLabels();
            EffectRenderer.glyphSheet = new Animation(ImageUtil.load(1638425, false), false);
            // Digit spacing comes from the width of frame 0 of the glyph sheet, and the base
            // vertical offset is twice that frame's height.
            EffectRenderer.digitSpacing = EffectRenderer.glyphSheet.getFrame(0).width;
            EffectRenderer.baseOffsetY = EffectRenderer.glyphSheet.getFrame(0).height << 1;
            EffectRenderer.countdownBack = new Animation(ImageUtil.load(1638421, false), false);
            EffectRenderer.countdownDigits = new Animation(ImageUtil.load(1638422, false), false);
            EffectRenderer.activeEntries = null;
            EffectRenderer.digitBuffer = null;
            EffectRenderer.digitBuffer = new int[10];
         } else if (type == 3) {
            // Only this phase reads chunk.
            this.keyHandler.flightAllowed = chunk.flightAllowed;
         }
      }
   }

   public final void update(int delta) {
      // When the key handler's scroll step reports true, the whole frame is skipped: no actor
      // updates, no streaks, no camera and no timer.
      if (this.keyHandler.scroll(delta)) {
         return;
      }

      // The simulation runs while enabled, or once after loadLevel cleared active. Setting active
      // here is also what lets paint start drawing.
      if (this.keyHandler.enabled || !this.keyHandler.active) {
         this.keyHandler.active = true;
         // long frames are simulated in slices of at most 25
         int steps = 1;
         // Worked example: delta 60 gives 60 / 25 = 2 with remainder 10, so 3 steps of 60 / 3 =
         // 20. delta 25 gives one step of 25. Because step is truncated, delta 61 still runs three
         // steps of 20.
         if (delta > 25) {
            steps = delta / 25;
            if (delta % 25 != 0) {
               steps++;
            }
         }

         int step = delta / steps;

         while (--steps >= 0) {
            // Held keys are processed once per sub-step, before any actor moves.
            this.keyHandler.processHeld();

            for (int i = 0; i < this.keyHandler.spriteList.count; i++) {
               Actor actor;
               // Actors in state 0 are skipped entirely, including field attachment.
               if ((actor = this.keyHandler.spriteList.items[i]).state == 0) {
                  continue;
               }

               // The player (type 0) passes this test on every sub-step and so always switches to
               // the nearest qualifying field. Actors in state 54 never change field here.
               if ((actor.planet == null || actor.type == 0 || !actor.planet.enabled) && actor.state != 54) {
                  // attach the actor to the nearest enabled field that acts on its type
                  GravityField nearest = null;
                  int best = Integer.MAX_VALUE;
                  int actorType = actor.type;
                  boolean isPlayer = actorType == 0;
                  // Enemies are types 8 to 10 and items are types 1 to 4. Any other type only
                  // needs an enabled field.
                  boolean isEnemy = actorType == 8 || actorType == 9 || actorType == 10;
                  boolean isItem = actorType == 1 || actorType == 2 || actorType == 3 || actorType == 4;

                  for (int j = 0; j < this.objects.count; j++) {
                     GravityField field = this.objects.entries[j];
                     if (field.enabled
                        && (!isPlayer || field.pullsPlayer)
                        && (!isEnemy || field.pullsEnemies)
                        && (!isItem || field.pullsItems)) {
                        // Field and actor positions are stored shifted left by 6, so >> 6 brings
                        // the distance into radius units. gap is the distance to the field's
                        // surface. For example, a field of radius 80 at distance 120 (gap 40)
                        // beats a field of radius 10 at distance 60 (gap 50).
                        int distance = Geometry.distance(field.planetX, field.planetY, actor.posX, actor.posY) >> 6;
                        int gap = distance - field.radius;
                        if (gap < best) {
                           nearest = field;
                           best = gap;
                        }
                     }
                  }

                  // When no enabled field qualifies, nearest stays null and the actor is given
                  // null.
                  actor.setPlanet(nearest);
               }

               actor.update(step);
            }
         }

         // Collisions are checked once per frame, after all sub-steps, and the bonus timer is
         // reduced by the whole delta, clamped at zero.
         this.keyHandler.checkCollisions();
         if (ScoreDisplay.bonusTimer > 0) {
            ScoreDisplay.bonusTimer = Math.max(ScoreDisplay.bonusTimer - delta, 0);
         }
      }

      // These shifts and the updates of the two level lists run even while the simulation is
      // disabled. The level lists always get the full, unsliced delta.
      this.keyHandler.spriteList.shiftAll(delta);

      for (int i = 0; i < this.sprites.count; i++) {
         this.sprites.items[i].update(delta);
      }

      this.sprites.shiftAll(delta);

      for (int i = 0; i < this.secondarySprites.count; i++) {
         this.secondarySprites.items[i].update(delta);
      }

      this.secondarySprites.shiftAll(delta);
      Actor player;
      // Streaks move against the player's velocity only while the player is in a flight state. The
      // velocity is subtracted once per frame and is not scaled by delta.
      if (KeyClassifier.isFlightState((player = this.keyHandler.player).state)) {
         int velX = player.velX;
         int velY = player.velY;
         int width = Platform.getWidth();
         int height = Platform.getHeight();
         int maxX = width << 11;
         int maxY = height << 11;

         // streaks leaving the screen re-enter on the opposite side
         for (int i = 0; i < 15; i++) {
            KeyClassifier.table[i][0] -= velX;
            KeyClassifier.table[i][1] -= velY;
            // A streak leaving one side re-enters from the opposite side with a fresh random
            // position on the other axis. Only one axis is checked per frame. For a 240-pixel
            // width, maxX is 491520, and x = -2000 becomes 489520.
            if (KeyClassifier.table[i][0] < 0) {
               KeyClassifier.table[i][0] += maxX;
               KeyClassifier.table[i][1] = Geometry.random(height) << 11;
            } else if (KeyClassifier.table[i][0] > maxX) {
               KeyClassifier.table[i][0] -= maxX;
               KeyClassifier.table[i][1] = Geometry.random(height) << 11;
            } else if (KeyClassifier.table[i][1] < 0) {
               KeyClassifier.table[i][1] += maxY;
               KeyClassifier.table[i][0] = Geometry.random(width) << 11;
            } else if (KeyClassifier.table[i][1] > maxY) {
               KeyClassifier.table[i][1] -= maxY;
               KeyClassifier.table[i][0] = Geometry.random(width) << 11;
            }
         }
      }

      // The camera updates every non-scrolling frame, but the game timer ticks only while enabled.
      this.map.update(delta);
      if (this.keyHandler.enabled) {
         GameTimer.tick(delta);
      }
   }

   public final void paint(Graphics g) {
      // Nothing is drawn until update has set active after a level load.
      if (!this.keyHandler.active) {
         return;
      }

      this.map.draw(g);
      int index = 0;

      // The first pass computes every field's screen position, scale and visibility before
      // anything is drawn, so the later passes only read these values.
      while (index < this.objects.count) {
         GravityField field = this.objects.entries[index];
         GameCamera view = this.map;
         if (field.enabled) {
            int x = field.planetX >> 6;
            int y = field.planetY >> 6;
            field.posX = x;
            field.posY = y;
            // 1024 is the same value that paint restores with setScale(1024, 1024) at the end.
            field.scale = 1024;
            if (view != null) {
               field.posX = view.toScreenX(x, y);
               field.posY = view.toScreenY(x, y);
               int extent = view.scaleSize(field.radius, true);
               // A field is kept when the square of half-size extent around its screen position
               // overlaps the camera bounds.
               if (field.posX + extent >= view.getLeft()
                  && field.posX - extent <= view.getRight()
                  && field.posY + extent >= view.getTop()
                  && field.posY - extent <= view.getBottom()) {
                  // The camera zoom is multiplied by 4, then by sizeScale / 512. For example, zoom
                  // 256 gives 1024, and a 50% field (sizeScale 256) ends at 1024 * 256 / 512 =
                  // 512.
                  field.scale = view.getZoom() << 10 >> 8;
                  field.scale = field.scale * field.sizeScale / 512;
                  field.isVisible = true;
               } else {
                  field.isVisible = false;
               }
            } else {
               // Without a camera, the field is placed at its world pixel position and is always
               // visible.
               field.scale = field.scale * field.sizeScale / 512;
               field.isVisible = true;
            }
         } else {
            field.isVisible = false;
         }

         index++;
      }

      RectPainter.fillRect(g, 0, 0, Platform.getWidth(), Platform.getHeight(), RectPainter.colorTable[0]);
      g.setColor(16777215);
      index = 0;

      // The stars are fixed screen pixels, each drawn as a zero-length line, so they do not scroll
      // with the camera.
      while (index < TileTables.tileIndices.length) {
         int x = TileTables.tileIndices[index][0];
         int y = TileTables.tileIndices[index][1];
         g.drawLine(x, y, x, y);
         index++;
      }

      // Layer order: level sprites, field orbit sprites, secondary sprites, KeyHandler actors,
      // streaks, foreground, hover arrow, score, timer.
      this.sprites.paint(g, this.map, true);
      index = 0;

      while (index < this.objects.count) {
         GravityField field = this.objects.entries[index];
         if (field.isVisible) {
            // The Animation settings are set through static calls, so every one of them is set
            // again before each field is drawn.
            Animation.setTint(field.color);
            Animation.setBlendMode(3, null);
            Animation.setScale(field.scale, field.scale);
            Animation.setRotation(0);
            field.orbitSprite.draw(g, field.posX, field.posY);
         }

         index++;
      }

      this.secondarySprites.paint(g, this.map, true);
      this.keyHandler.spriteList.paint(g, this.map, false);
      Actor player = this.keyHandler.player;
      if (KeyClassifier.isFlightState(player.state)) {
         g.setColor(KeyClassifier.streakColor);
         // Each streak runs from its position back by half the player velocity, and both ends are
         // shifted back to pixels.
         int tailX = player.velX >> 1;
         int tailY = player.velY >> 1;

         for (int i = 0; i < 15; i++) {
            g.drawLine(
               KeyClassifier.table[i][0] >> 11,
               KeyClassifier.table[i][1] >> 11,
               KeyClassifier.table[i][0] - tailX >> 11,
               KeyClassifier.table[i][1] - tailY >> 11
            );
         }
      }

      this.map.drawForeground(g);
      // The shared Animation state is reset before the HUD so that field scaling and blending do
      // not carry over.
      Animation.setBlendMode(0, null);
      Animation.setRotation(0);
      Animation.setScale(1024, 1024);
      Animation.setTint(-8355712);
      Actor focus = this.keyHandler.player;
      int[] hover = ShadowRenderer.getHoverPosition();
      if (hover != null) {
         // The angle points from the player to the hover position. It becomes a rotation by (angle
         // << 8) / 360 << 8: for example 90 gives 64, then 16384, and 360 maps to 65536.
         int angle = Geometry.angleOf(
            hover[0] - focus.posX, hover[1] - focus.posY
         );
         ResourceRegistry.tableB.draw(g, 0, Platform.getHeight());
         Animation.setRotation((angle << 8) / 360 << 8);
         Animation.setScale(1024, 1024);
         Animation.setBlendMode(3, null);
         ResourceRegistry.tableA
            .draw(
               g,
               ResourceRegistry.registry.x,
               Platform.getHeight() + ResourceRegistry.registry.y
            );
         Animation.setRotation(0);
         Animation.setScale(1024, 1024);
         Animation.setBlendMode(0, null);
      }

      // The score blinks while bonusTimer counts down: it shows when bonusTimer % 200 is at most
      // 100, and steadily once the timer reaches zero. A score of zero or less is never shown.
      if (ScoreDisplay.score != 0
         && !ScoreDisplay.dirty
         && ScoreDisplay.bonusTimer % 200 <= 100
         && ScoreDisplay.score > 0) {
         ScoreDisplay.font
            .drawText(
               g,
               ScoreDisplay.countText,
               ScoreDisplay.lastValue - 5,
               ScoreDisplay.lastTotal + 10,
               20
            );
         // The "count/score" text is laid out left to right, each piece offset by the widths of
         // the pieces before it, all shifted 5 left and 10 down from the stored anchor.
         ScoreDisplay.font
            .drawText(
               g,
               "/",
               ScoreDisplay.lastValue
                  + ScoreDisplay.font.stringWidth(ScoreDisplay.countText)
                  - 5,
               ScoreDisplay.lastTotal + 10,
               20
            );
         int scoreX = ScoreDisplay.lastValue
            + ScoreDisplay.font.stringWidth(ScoreDisplay.countText)
            + ScoreDisplay.font.stringWidth("/");
         ScoreDisplay.font
            .drawText(g, ScoreDisplay.scoreText, scoreX - 5, ScoreDisplay.lastTotal + 10, 20);
      }

      GameTimer.draw(g);
   }

   public final void handleInput(int key, int action) {
      this.keyHandler.handleKey(key, action);
   }

   public final void loadLevel() {
      // Clearing active makes paint draw nothing until the first update after this load.
      this.keyHandler.active = false;
      // Only the counts are reset here, so array slots keep old instances, which the field loop
      // below reuses.
      this.keyHandler.spriteList.count = 0;
      this.sprites.count = 0;
      this.secondarySprites.count = 0;
      this.objects.count = 0;
      ScoreScreen.resetCounters();
      // Tracks the most recently built field. Each tag 1 record attaches to the last tag 0 record
      // that comes before it in items.
      GravityField field = null;
      TaggedValue[] items = this.levelData.items;

      for (int i = 0; i < items.length; i++) {
         if (items[i].tag == 0) {
            PlanetRecord header = (PlanetRecord)items[i].value;
            int[] coords = header.coords;
            int planetId = header.id;
            boolean enabled = header.enabled;
            boolean pullsPlayer = header.pullsPlayer;
            boolean pullsEnemies = header.pullsEnemies;
            boolean pullsItems = header.pullsItems;
            int gravity = header.gravity;
            int landEvent = header.landEvent;
            int poundEvent = header.poundEvent;
            // The alpha byte is forced to opaque, and the same applies to the tag 1 and layout
            // colors below.
            int color = header.color | 0xff000000;
            int scalePercent = header.scalePercent;
            int resourceId = header.animId;
            // An animId of -1 selects a fixed default animation resource.
            if (resourceId == -1) {
               resourceId = 2162693;
            }

            // Record coordinates are scaled by 5/2 and later shifted left by 6. For example, 100
            // becomes 250 and is stored as 16000.
            int x = 5 * coords[0] >> 1;
            int y = 5 * coords[1] >> 1;
            // When full, the array grows by 10 slots and the old references are copied across.
            if (this.objects.count == this.objects.entries.length) {
               GravityField[] grown = new GravityField[this.objects.count + 10];

               for (int j = 0; j < this.objects.entries.length; j++) {
                  grown[j] = this.objects.entries[j];
               }

               this.objects.entries = grown;
            }

            // A slot left from an earlier load is reused; a new GravityField is created only for
            // an empty slot.
            if (this.objects.entries[this.objects.count] == null) {
               this.objects.entries[this.objects.count] = new GravityField();
            }

            this.objects.count++;
            GravityField created = this.objects.entries[this.objects.count - 1];

            // If loading throws, the field still gets its position, flags and color below, but its
            // sprite, sizeScale, radius and gravity keep whatever values they had before.
            try {
               AnimationLoader loader = AnimationLoader.getInstance();
               loader.load(new int[]{resourceId});
               loader.loadPending(100);
               created.orbitSprite = loader.getAnimation(resourceId);
               created.orbitSprite.reset();
               int entryCount = created.orbitSprite.getEntryCount();
               EntryTable table = created.orbitSprite.getEntryTable();
               created.entities = table.entries[entryCount - 1].elements;
               // sizeScale is the percentage converted to a base of 512: 100% gives 512 and 150%
               // gives 768.
               created.sizeScale = (scalePercent << 9) / 100;

               for (int j = 0; j < created.entities.length; j++) {
                  int[] entity;
                  int kind;
                  // Only entities of kind 5 are changed. Their value at index 6 is scaled by
                  // sizeScale and written to both index 6 and index 12; for example, 40 at 150%
                  // becomes 40 * 768 / 512 = 60.
                  if ((kind = (entity = created.entities[j])[0]) != -9999
                     && kind != 4
                     && kind == 5) {
                     int scaled = entity[6] * created.sizeScale / 512;
                     created.entities[j][12] = scaled;
                     created.entities[j][6] = scaled;
                  }
               }

               created.gravity = gravity;
               // The radius is half of the larger scaled sprite dimension; a 64 by 48 sprite at
               // 150% gives max(96, 72) >> 1 = 48.
               created.radius = Math.max(
                     scalePercent * created.orbitSprite.getWidth() / 100,
                     scalePercent * created.orbitSprite.getHeight() / 100
                  )
                  >> 1;
               created.color = -8355712;
            } catch (Exception e) {
               e.printStackTrace();
               new Exception("resourceId: " + resourceId).printStackTrace();
            }

            field = created;
            // Field positions are stored shifted left by 6, the same scale that update and paint
            // undo with >> 6.
            field.setPosition(x << 6, y << 6);
            field.id = planetId;
            field.enabled = enabled;
            field.pullsPlayer = pullsPlayer;
            field.pullsEnemies = pullsEnemies;
            field.pullsItems = pullsItems;
            field.landEvent = landEvent;
            field.poundEvent = poundEvent;
            field.color = color;
         } else if (items[i].tag == 1) {
            // The record's fields are used by position: width becomes the radius shifted left by
            // 6, height selects the kind, count is the color, limit is the single frame id,
            // version is the path id, compressed sets active, and enabled sets flying.
            ByteRecord record = (ByteRecord)items[i].value;
            int[] ids = record.ids;
            int version = record.version;
            boolean compressed = record.compressed;
            int radius = record.width << 6;
            int kind = record.height;
            int color = record.count | 0xff000000;
            int[] frameIds = {record.limit};
            boolean enabled = record.enabled;
            int x = 5 * ids[0] >> 1;
            int y = 5 * ids[1] >> 1;
            Actor actor;
            // Kind 1 goes into sprites with no state set. Kinds 2 and 3 and all others go into
            // secondarySprites with states 102, 101 and 100.
            switch (kind) {
               case 1:
                  actor = this.sprites.add(5, true, frameIds, this);
                  break;
               case 2:
                  (actor = this.secondarySprites.add(5, true, frameIds, this))
                     .setState(102);
                  break;
               case 3:
                  (actor = this.secondarySprites.add(5, true, frameIds, this))
                     .setState(101);
                  break;
               default:
                  (actor = this.secondarySprites.add(5, true, frameIds, this))
                     .setState(100);
            }

            actor.setPosition(x << 6, y << 6);
            actor.pathId = version;
            actor.setActive(compressed);
            actor.radius = radius;
            actor.color = color;
            actor.flying = enabled;
            if (kind == 1) {
               // place the actor on the last field with a minimal radius
               int savedRadius = actor.radius;
               // The radius and the planet-collision flag are restored right after applyGravity,
               // so only this placement sees the radius of 1 and the collision flag.
               actor.radius = 1;
               actor.collidesWithPlanets = true;
               field.applyGravity(actor);
               actor.collidesWithPlanets = false;
               actor.radius = savedRadius;
            }

            // Every placed actor, of any kind, is attached to the current field.
            actor.setPlanet(field);
         }
      }

      for (int i = 0; i < this.config.blocks.length; i++) {
         Actor spawned;
         // Layout blocks spawn through the key handler. Null results are skipped, and the others
         // get the same 5/2 and shift-by-6 scaling as the level records.
         if ((spawned = this.keyHandler.createSprite(this.config.blocks[i]))
               != null) {
            spawned.setPosition(5 * spawned.posX >> 1 << 6, 5 * spawned.posY >> 1 << 6);
            spawned.mode = 1;
         }
      }

      // Each load creates a new camera sized to the screen, aimed at the player and snapped to it,
      // and hands it to the key handler.
      this.map = new GameCamera();
      this.map.setViewport(Platform.getWidth(), Platform.getHeight());
      this.map.setCamera(this.keyHandler.player);
      this.map.snapToTarget();
      this.keyHandler.camera = this.map;
      // A flagged layout recolors the KeyHandler actors, and a flagged level recolors both sprite
      // lists and all fields, replacing the colors taken from the records.
      if (this.config.flagged) {
         int layoutColor = 0xff000000 | this.config.dataLength;
         setSpriteColor(layoutColor, this.keyHandler.spriteList);
      }

      if (this.levelData.flagged) {
         int levelColor = 0xff000000 | this.levelData.color;
         setSpriteColor(levelColor, this.sprites);
         setSpriteColor(levelColor, this.secondarySprites);

         for (int i = 0; i < this.objects.count; i++) {
            field = this.objects.entries[i];
            field.color = levelColor;
         }
      }

      Camera.setup();
      // A missing player is only logged. Otherwise the player starts with autopilot on.
      if (this.keyHandler.player == null) {
         System.out.println("[ERROR] player is missing");
      } else {
         this.keyHandler.player.autopilot = true;
      }
   }

   private static void setSpriteColor(int color, SpriteList list) {
      // Only the first count actors are recolored.
      for (int i = 0; i < list.count; i++) {
         Actor actor = list.items[i];
         actor.color = color;
      }
   }

   public final void completeLevel() {
      this.keyHandler.completeLevel();
   }

   public final void clearAll() {
      this.keyHandler.clearSprites();

      // Field slots are nulled here, unlike in loadLevel, so the next load creates fresh
      // GravityField instances.
      for (int i = 0; i < this.objects.count; i++) {
         this.objects.entries[i] = null;
      }

      this.objects.count = 0;
      this.sprites.clear();
      this.secondarySprites.clear();
   }

   public final Actor spawnSprite(int mode, int[] ids) {
      return this.keyHandler.spriteList.add(mode, true, ids, this);
   }

   public final Actor copySprite(Actor source) {
      if (source == null) {
         return null;
      } else {
         // The copy is allocated in the KeyHandler list. setFrames and reset run first, and then
         // raw fields such as state, stateTime and facing are copied, so the copy ends with the
         // source's values rather than the ones reset chose.
         Actor target = this.keyHandler.spriteList.allocate(this);
         target.mode = source.mode;
         target.setFrames(source.frameIds);
         target.reset(source.type, source.facing == 0);
         target.radius = source.radius;
         target.halfWidth = source.halfWidth;
         target.height = source.height;
         target.cruiseSpeed = source.cruiseSpeed;
         target.collidesWithPlanets = source.collidesWithPlanets;
         target.collidable = source.collidable;
         target.underGravity = source.underGravity;
         target.setActive(source.active);
         target.flying = source.flying;
         target.setPosition(source.posX, source.posY);
         target.setVelocity(source.velX, source.velY);
         target.addVelocity(source.accelX, source.accelY);
         target.setHeadingVector(source.probeX, source.probeY);
         target.altitude = source.altitude;
         target.boost = source.boost;
         target.variant = source.variant;
         target.pathId = source.pathId;
         target.targetX = source.targetX;
         target.delay = source.delay;
         target.setPlanet(source.planet);
         target.state = source.state;
         target.stateTime = source.stateTime;
         target.lifeTimer = source.lifeTimer;
         target.waitTime = source.waitTime;
         target.facing = source.facing;
         target.childTemplate = source.childTemplate;
         target.spawnTimer = source.spawnTimer;
         target.moveTimer = source.moveTimer;
         target.pauseTimer = source.pauseTimer;
         target.bonus = source.bonus;
         target.shield = source.shield;
         target.color = source.color;
         return target;
      }
   }

   public final void endRound() {
      if (this.keyHandler.player != null) {
         // Facing 0 sets the player to state 1, and any other facing sets state 2, before the
         // player is stopped. The camera is stopped in every case, so map must exist.
         if (this.keyHandler.player.facing == 0) {
            this.keyHandler.player.state = 1;
         } else {
            this.keyHandler.player.state = 2;
         }

         this.keyHandler.player.stop();
      }

      this.map.stop();
   }

   public final void removeSprite(Actor actor) {
      // The actor is removed from all three lists, so callers need not know which list holds it.
      this.keyHandler.spriteList.remove(actor);
      this.sprites.remove(actor);
      this.secondarySprites.remove(actor);
   }

   public final void clearKeys() {
      KeyHandler handler = this.keyHandler;
      // Clears the last action and both key masks so that no press carries over.
      this.keyHandler.lastAction = 0;
      handler.heldKeys = 0;
      handler.pressedKeys = 0;
   }

   public final Actor findSprite(int id) {
      Actor found;
      // The lists are searched in order: KeyHandler actors, level sprites, secondary sprites. The
      // first match wins, and null is returned when none matches.
      if ((found = this.keyHandler.spriteList.findById(id)) == null) {
         found = this.sprites.findById(id);
      }

      Actor result = found;
      if (found == null) {
         result = this.secondarySprites.findById(id);
      }

      return result;
   }

   public final Actor getPlayer() {
      return this.keyHandler.player;
   }

   public final void sendCommand(int command) {
      this.dispatcher.onCommand(command, null);
   }

   public final void setEnabled(boolean enabled) {
      this.keyHandler.enabled = enabled;
   }

   public final void playerDied() {
      // Command 104 is sent together with the player actor.
      this.dispatcher.onCommand(104, this.keyHandler.player);
   }

   public final void sendSpriteEvent(int event, Actor actor) {
      this.dispatcher.onMessage(event, actor);
   }
}
