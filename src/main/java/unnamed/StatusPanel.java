/*
 * Draws the in-game overlay: a top panel with the portrait, HP and MP bars clipped to their
 * current fraction, a retry sprite countdown and a status actor, plus a bottom skill bar with the
 * equipped skills. Each panel slides off-screen in steps of shakeStep while the hero's on-screen
 * bounds overlap it, and slides back afterwards. startFlash arms an eight-frame horizontal jitter
 * of the top panel. Other code draws through the static drawTopHudOf and drawItemsOf, which reach
 * the private draw methods.
 */
package unnamed;

public class StatusPanel {
   private final GameScreen  game;
   /**
    * Current slide offsets of the top and bottom panels. They start at 0 and only ever change by
    * shakeStep, so they stay multiples of 4 and return to exactly 0.
    */
   private int               shakeAmount;
   private int               barShakeAmount;
   private int               bobOffset;
   private int               shakeStep;
   /**
    * Counted down once per drawTopHud call; each remaining frame picks a new bobOffset.
    */
   public int                flashFrames;

   public StatusPanel( GameScreen game ) {
      this.game = game;
      this.shakeStep = 4;
   }

   public void startFlash() {
      this.flashFrames = 8;
   }

   public void drawRetry( Canvas canvas ) {
      // The timer drops by one per call, so a retryTimer of N shows the retry frame for N more
      // top-HUD draws. It is reached only from drawTopHud and after its maxHp check.
      if( this.game.retryTimer > 0 ) {
         this.game.retryTimer--;
         canvas.drawFrame( GameScreen.getRetrySprite(), 3, this.game.retryFrame, false, false, GameScreen.hudTop.getWidth(), 10, 0 );
      }

   }

   // Moves a panel away while the hero overlaps the given screen rectangle, and back otherwise;
   // gives the panel's new offset.
   private int updateShake( int amount, int left, int top, int right, int bottom, int maxOffset ) {
      // Converts the hero's bounds to screen space by subtracting the camera position and adding
      // the hero's offset, so they can be compared with fixed panel rectangles.
      if( TextUtil.intersects(GameScreen.hero.bounds[0] - this.game.cameraX + GameScreen.hero.offsetX, GameScreen.hero.bounds[1] - this.game.cameraY + GameScreen.hero.offsetY, GameScreen.hero.bounds[2] - this.game.cameraX + GameScreen.hero.offsetX, GameScreen.hero.bounds[3] - this.game.cameraY + GameScreen.hero.offsetY, left, top, right, bottom) ) {
         if( amount < maxOffset ) {
            // The offset can pass maxOffset by up to one step. For example, with a limit of 30 the
            // sequence is 0, 4, ..., 28, 32, and it then stops growing.
            amount += this.shakeStep;
         }
      } else if( amount > 0 ) {
         amount -= this.shakeStep;
      }
      return amount;
   }

   private void drawTopHud( Canvas canvas ) {
      if( GameScreen.hero != null ) {
         this.shakeAmount = this.updateShake( this.shakeAmount, 0, 0, GameScreen.hudTop.getWidth(), GameScreen.hudTop.getHeight(), GameScreen.hudTop.getHeight() );
         // Negating the offset raises the whole top panel, and every element below is positioned
         // from this top.
         int top = -this.shakeAmount;
         int x = 37;
         int barTop = top + 15;
         if( this.flashFrames > 0 ) {
            this.flashFrames--;
            int range = 2;
            // Assuming nextRandom is non-negative, the remainder is 0 or 1, and the shift below
            // turns that into -1 or 0.
            this.bobOffset = GameManager.nextRandom() % range;
            this.bobOffset += -range / 2;
         }

         canvas.drawImage( GameScreen.hudTop, 0 + this.bobOffset, top, 0 );
         canvas.drawImage( GameScreen.hudPortrait, x + this.bobOffset, barTop, 0 );
         canvas.drawFrame( GameScreen.softKeys, 2, 1, false, false, 0, Device.getHeight(), 36 );
         canvas.drawFrame( GameScreen.softKeys, 2, 0, false, false, Device.getWidth(), Device.getHeight(), 40 );
         // Returning here avoids dividing by zero in hpWidth. It also skips the bars, the retry
         // sprite and the footer until maxHp is set.
         if( BattleScene.maxHp == 0 ) {
            return;
         }

         x += 7;
         // The bar is clipped to the HP fraction. For example, with a 60-pixel bar and 30 of 120
         // HP, the width is 60 * 30 / 120 = 15 pixels.
         int hpWidth = GameScreen.barSprite.getWidth() * BattleScene.currentHp / BattleScene.maxHp;
         int hpOffset = 4;
         // The array returned by pushClip is handed back to popClip, so the clip is restored
         // before anything else is drawn.
         int[] hpClip = canvas.pushClip( x, barTop + hpOffset, hpWidth, 3 );
         canvas.drawSpriteFrame( GameScreen.barSprite, 1, 2, 0, 0, false, false, x, barTop + hpOffset, 0 );
         canvas.popClip( hpClip );

         int mpOffset = 10;
         // The HP bar starts at x = 44 and the MP bar at x = 40, both measured from the portrait's
         // x of 37.
         x -= 4;
         int[] mpClip = canvas.pushClip( x, barTop + mpOffset, GameScreen.barSprite.getWidth() * BattleScene.currentMp / BattleScene.maxMpCap, 3 );
         canvas.drawSpriteFrame( GameScreen.barSprite, 1, 2, 0, 1, false, false, x, barTop + mpOffset, 0 );
         canvas.popClip( mpClip );
         this.drawRetry( canvas );
         this.drawFooter( canvas, top );
      }

   }

   private void drawItems( Canvas canvas ) {
      if( GameScreen.hero != null ) {
         // The subtraction binds before the shift, so this is (width - barWidth) / 2. For example,
         // a 240-wide screen and a 120-wide bar give 60.
         int barLeft = Device.getWidth() - GameScreen.skillBar.getWidth() >> 1;
         this.barShakeAmount = this.updateShake( this.barShakeAmount, Device.getWidth() - GameScreen.skillBar.getWidth() >> 1, Device.getHeight() - GameScreen.skillBar.getHeight(), barLeft + GameScreen.skillBar.getWidth(), Device.getHeight() - GameScreen.skillBar.getHeight() + GameScreen.skillBar.getHeight(), GameScreen.skillBar.getHeight() );
         int slotWidth = 30;
         // Slots are laid out from the screen centre. For example, a 240-wide screen gives 120 -
         // 60 + 17 = 77.
         int slotsX = (Device.getWidth() >> 1) - 60 + 17;
         int slotsY = Device.getHeight() - GameScreen.skillBar.getHeight() + 9;

         for( int index = 0; index < BattleScene.equippedSkills.length; ++index ) {
            Skill2 skill = BattleScene.equippedSkills[index];
            if( skill != null ) {
               // Each slot is 30 pixels wide plus a 5-pixel inset. With slotsX = 77, index 0 draws
               // at 82 and index 1 at 112.
               int slotX = index * slotWidth + slotsX + slotWidth / 6;
               skill.draw( canvas, slotX, slotsY + 2 + this.barShakeAmount, GameScreen.skillIcons );
            }
         }

         // Adding barShakeAmount pushes the bar down below the screen edge while the hero overlaps
         // it.
         canvas.drawImage( GameScreen.skillBar, Device.getWidth() >> 1, Device.getHeight() + this.barShakeAmount, 33 );
         GameMenus.drawTripleIcon( canvas, slotsX, slotsY + this.barShakeAmount, slotWidth, GameScreen.skillCursor );
      }
   }

   private void drawFooter( Canvas canvas, int offsetY ) {
      this.game.statusActor.setPosition( 20, 50 + offsetY );
      // The actor is drawn in screen coordinates and camera use is switched back on right after.
      // Otherwise, actors drawn later would skip the camera offset.
      Actor.setUseCamera( false );
      this.game.statusActor.draw( canvas, 0, 0 );
      Actor.setUseCamera( true );
   }

   /**
    * Static entry points let other classes trigger the private draw methods with an explicit
    * panel.
    */
   static void drawTopHudOf( StatusPanel panel, Canvas canvas ) {
      panel.drawTopHud( canvas );
   }
   
   static void drawItemsOf( StatusPanel panel, Canvas canvas ) {
      panel.drawItems( canvas );
   }
}
