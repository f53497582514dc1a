/*
 * Boss actor whose per-frame updateLogic calls updateAi, which runs a state machine: state -2
 * patrols until counter 0 expires, then picks a new state, teleports, and each attack state (0
 * phase volleys, 1 charge, 2 spread, 3 shape spawn, 4 rest) sets state back to -2 once it fires.
 * Health comes from patternData entry 0, drops in onAttached and onAlert, and is pushed to
 * scene.showHealth. Below half health the boss enters a charging mode that stands still and
 * suspends the attack states until counter 1 expires. afterCopy must run first: it sets health,
 * fills the teleport points and allocates the child slot that onUpdate fills and applyEffect
 * draws.
 */
package unnamed;

public class BossEnemy extends Actor2 implements Damageable {

   /**
    * Current hit points; zero or less counts as dead in isDead.
    */
   int health;
   /**
    * Snapshot of the starting health, used only for the half-health test in isWeakened.
    */
   int maxHealth;
   public int attackRange = 80;
   /**
    * Row of shapes used by fireShape, so it must stay within 0..6.
    */
   public int pattern;
   /**
    * Volley type for attackByPhase; that method picks 1..4 and rerolls it while waiting.
    */
   public int phase;
   /**
    * -2 is patrol; 0 to 4 select the attack run by updateAi.
    */
   public int state = 0;
   /**
    * True during the half-health phase; while set, updateAi skips every attack state.
    */
   private boolean charging;
   /**
    * Cleared when charging ends or a type 282 hit lands; no code here sets it back, so the
    * charging phase starts at most once.
    */
   boolean enabled2 = true;
   /**
    * Makes updateLogic push the health display on its first call only.
    */
   private boolean registered;
   /**
    * Remaining animation loops for chargeAndMove.
    */
   int counter;
   static short tileTable[][] = new short[7][];
   /**
    * Teleport coordinates as x, y pairs, filled by initValues.
    */
   private short[] values;
   public static  byte[][] adjacency =
   {
      { 3, 4 }, { 1, 2, 0 }, { 2, 3, 0 }, { 0, 1 }, { 1, 2, 0 }, { 1 },
      { 0, 1, 2 }, { 1, 2, 0 }, { 2 }, { 1, 2, 3 }, { 1, 2, 0 },
      { 2, 3, 6, 0 }, { 0, 2, 4 }, { 1, 2, 0 }, { 1 }, { 1, 3, 4 },
      { 1, 2, 0, }, { 1 }, { 0, 2, 3, 4 }, { 1, 2, 0 }, { 2, 3, 5, 6 }
   };

   // Spawn layouts used by fireShape, indexed by pattern; non-zero cells spawn an enemy
   public static  byte[][][] shapes =
   {
      {
         { 1, 1, 1 },
         { 1, 1, 1 },
         { 1, 1, 1 }
      },
      {
         { 1, 1, 1, 1 },
         { 1, 1, 1, 1 },
         { 1, 1, 1, 1 }
      },
      {
         { 0, 1, 1, 0 },
         { 1, 2, 2, 1 },
         { 1, 2, 2, 1 },
         { 1, 2, 2, 1 },
         { 0, 1, 1, 0 }
      },
      {
         { 3, 1, 1, 3 },
         { 1, 2, 2, 1 },
         { 1, 2, 2, 1 },
         { 1, 2, 2, 1 },
         { 3, 1, 1, 3 }
      },
      {
         { 3, 3, 3 },
         { 3, 2, 3 },
         { 3, 3, 3 }
      },
      {
         { 0, 3, 3, 0 },
         { 3, 1, 1, 3 },
         { 3, 2, 2, 3 },
         { 3, 1, 1, 3 },
         { 0, 3, 3, 0 }
      },
      {
         { 4, 4, 4, 4 },
         { 4, 2, 2, 4 },
         { 4, 2, 2, 4 },
         { 4, 2, 2, 4 },
         { 4, 4, 4, 4 }
      }
   };

   /**
    * Example: maxHealth 50000 gives a limit of 25000, so 24999 qualifies and 25000 does not.
    */
   public boolean isWeakened() {
      return health < maxHealth / 2 && health > 0 && enabled2;
   }

   /**
    * Runs after every hit, but acts only once health is zero or less; other live BossEnemy
    * instances keep the scene's npcs alive.
    */
   public void handleDeath() {
      if( isDead() ) {
         charging = false;
         boolean flag = false;
         // Scans the whole array; instanceof is false for null slots, so empty entries are
         // skipped.
         for( int i = 0; i < scene.entities.length; i++ ) {
            Actor npc = scene.entities[ i ];
            if( npc instanceof BossEnemy ) {
               if( npc != this && npc.alive ) {
                  flag = true;
                  break;
               }
            }
         }

         // last boss gone: release the remaining npcs
         if( !flag ) {
            // Only the first entityCount entries are scanned; releaseEntity skips types 23, 94,
            // 118 and 4.
            for( int j = scene.entityCount; --j > -1; ) {
               Actor npc = scene.entities[ j ];
               if( (npc instanceof Npc) ) {
                  releaseEntity( (Actor2) npc );
               }
            }
         }
         // Resets this boss whether or not the npcs were released.
         reset( false );
      }
   }

   /**
    * initHealth must come before showHealth so the display shows the new value; allocChildren
    * gives onUpdate its slot 0.
    */
   public void afterCopy() {
      initHealth();
      scene.showHealth( health );
      initValues();
      allocChildren( 1 );
   }

   public void applyEffect(Canvas graphics, int shiftx, int shifty) {
      super.applyEffect( graphics, shiftx, shifty );
      // The child is drawn above the boss, at its top edge, only while charging and alive.
      if( charging && !isDead() && children[ 0 ] != null ) {
         children[ 0 ].setPosition( posX, posY-getHeight() );
         children[ 0 ].applyEffect( graphics, shiftx, shifty );
      }
   }

   private void initHealth() {
      // Example: get(0) of 5 gives 50000 hit points.
      health = get( 0 ) * 10000;
      health = Util.clamp( health, Integer.MAX_VALUE );
      maxHealth = health;
   }

   public void updateLogic() {
      super.updateLogic();
      if( !registered ) {
         scene.showHealth( health );
         registered = true;
      }

      if( active ) {
         // While active, the boss follows the owner 10 units above it until a roll of 1 in
         // Util.roll(1, 30) switches it off.
         setOrigin( owner.posX, owner.posY-10 );
         move();
         if( Util.roll( 1, 30 ) == 1 ) {
            active = false;
         }
      }
      updateAi();
   }

   /**
    * Example: item damage 1000, priority 200 and bonus 20 give 800 * 120 / 100 = 960 before the
    * crit and attack power steps.
    */
   public void onAttached(Actor item) {
      int damage = ( item.getDamage() - getPriority() ) * ( 100 +
         owner.getBonusPercent( 6 ) ) / 100;
      scene.refresh();

      int num = 0;
      // num picks the display style: 2 crit, 3 miss, 1 when the boss stands to the right of the
      // item, else 0.
      if( owner.rollCrit() ) {
         owner.setGuarding( true );
         damage = damage * BattleScene.maxLevelCap / 10;
         num = 2;
      }
      else
      if( owner.rollMiss() ) {
         num = 3;
      }
      else
      if( posX > item.posX ) {
         num = 1;
      }

      // attackPower is a percentage, so 150 turns 960 into 1440 before difficulty scaling; the
      // floor below keeps every result at 50 or more.
      damage = scaleByDifficulty( ( owner.attackPower * damage ) / 100 );
      if( damage <= 0 ) {
         damage = 1;
      }
      if( damage < 50 ) {
         damage = 50;
      }

      // A miss changes no health but still shows the number and checks for death.
      if( num != 3 ) {
         health -= damage;
         onHit();

         setHurt( true );
         resetCooldowns();

         scene.showHealth( health );
      }
      scene.showDamage( damage, posX, posY - (getHeight() >> 1), num );
      handleDeath();
   }

   void releaseEntity(Actor2 item) {
      if( !( item.isSameType( 23 ) || item.isSameType( 94 ) ||
         item.isSameType( 118 ) || item.isSameType( 4 ) ) )
      {
         item.reset( false );
         item.release();
      }
   }

   public boolean isDead() {
      return health <= 0;
   }

   public void setBossState(int newState) {
      state = newState;
   }

   /**
    * The charging branch returns early, so no attack state runs until decrementCounter(1, 40)
    * reports expiry or the boss dies.
    */
   final void updateAi() {
      if( charging ) {
         setVelocity( 0, 0 );
         if( isDead() ) {
            charging = false;
            resetCounter( 0 );
         }
         else {
            if( decrementCounter( 1, 40 ) ) {
               enabled2 = false;
               charging = false;
               // enabled2 is false from here on, so isWeakened cannot start charging again.
               applyTurn( 0, false );
            }
            else
            if( owner.isIdle() ) {
               if( moveToward( owner, true ) ) {
                  owner.jumping = true;
               }
            }
         }
         return;
      }

      // Entering charging does not return; the rest of this frame still runs the state dispatch
      // below.
      if( isWeakened() ) {
         applyTurn( 3, false );
         charging = true;
         setVelocity( 0, 0 );
      }

      if( owner.isOffscreen() ) {
         return;
      }

      // Kept apart from the else chain: when handlePatrol switches to state 0, 1 or 2, the new
      // state runs in the same frame.
      if( isBossState( -2 ) ) {
         handlePatrol();
      }

      if( isBossState( 0 ) ) {
         attackByPhase();
      }
      else
      if( isBossState( 1 ) ) {
         chargeAndMove();
      }
      else
      if( isBossState( 3 ) ) {
         fireShape();
      }
      else
      if( isBossState( 2 ) ) {
         fireSpread();
      }
      else
      if( isBossState( 4 ) ) {
         rest();
      }
   }

   private void spawnProjectile() {
      // A null result just skips the spawn.
      Actor2 npc = (Actor2) createActor( 16 );
      if( npc != null ) {
         npc.placeNear( this, 0, 1 );
         npc.setAction( 64, true );
      }
   }

   private void rest() {
      applyTurn( 3, false );
      // After getRestDuration ticks of counter 0 the boss returns to patrol.
      if( decrementCounter( 0, getRestDuration() ) ) {
         setBossState( -2 );
      }
   }

   private void fireSpread() {
      if( !decrementCounter( 0, 10 ) ) {
         return;
      }
      applyTurn( 2, false );
      setBossState( -2 );

      angleTo( owner );
      // Five shots 30 degrees apart around the aim; angle 90 gives 30, 60, 90, 120, 150.
      for( int i = -2; i < 3; i++ ) {
         Npc npc = (Npc) createActor( 88 );
         if( npc == null ) {
            // A null result stops the remaining shots; the state is already -2.
            return;
         }
         npc.setPosition( posX, posY );
         npc.setTimer( 10 );
         npc.setAimAndSpeed( angle + i * 30, 10 );
         npc.setLifetime( 3 );
         npc.setDamage( getDamage() );
      }
   }

   private void fireShape() {
      if( !decrementCounter( 0, 10 ) ) {
         return;
      }
      applyTurn( 2, false );
      setBossState( -2 );
      byte[][] sq = shapes[ pattern ];

      Enemy req = null;
      for( int i = 0; i < sq.length; i++ ) {
         for( int j = 0; j < sq[ i ].length; j++ ) {
            byte flag = sq[ i ][ j ];
            if( flag == 0 ) {
               continue;
            }
            req = (Enemy)createActor( resolveType( flag ) );
            if( req == null ) {
               return;
            }

            req.engage();
            // Row i shifts the first offset by 20 from -40 and column j the second from -20; cell
            // (4, 3) of a five-row shape gives 40, 40.
            req.placeNear( owner, -40 + i * 20, -20 + j * 20 );
            req.roaming = false;
         }
      }
   }

   private int resolveType(int index) {
      int num = 1;

      switch( index ) {
       case 0:
         num = 1;
         break;
      }

      Util.log( "rere " + num );
      return num;
   }

   private void chargeAndMove() {
      // Without an animation it waits 5 ticks, then starts turn 1 and sets how many loops to run.
      if( !hasAnimation() ) {
         if( !decrementCounter( 0, 5 ) ) {
            return;
         }
         applyTurn( 1, false );
         counter = randomRange( 3, 5 );
      }
      else {
         for( int i = scene.entityCount; --i > -1; ) {
            Actor npc = scene.entities[ i ];
            if( npc.isHittable() && !npc.isDead() ) {
               if( overlaps( npc, true ) ) {
                  // Every live hittable entity among the first entityCount that overlaps the boss
                  // takes a hit with the boss as the source.
                  npc.onAttached( this );
               }
            }
         }

         if( isFrameOf( 1 ) ) {
            // Post-decrement: a counter of 3 ends the charge on the fourth frame-1 pass.
            if( counter-- == 0 ) {
               setBossState( -2 );
            }
         }
      }
   }

   private void attackByPhase() {
      if( !decrementCounter( 0, 10 ) ) {
         // Rerolled on every waiting tick, so the last roll before expiry picks the volley.
         phase = randomRange( 1, 3 );
         return;
      }
      applyTurn( 2, false );
      setBossState( -2 );

      if( phase == 1 ) {
         spawnChildren( 5, 100, -2, 3, 9, 1, 88, 0, 0 );
      }
      else
      if( phase == 2 ) {
         // two rows of five shots above and below the owner
         Npc shots[] = new Npc[ 10 ];
         for( int i= shots.length; --i > -1; ) {
            shots[ i ] = (Npc)scene.createActor( 88 );
            if( shots[ i ] == null ) {
               return;
            }
            shots[ i ].setTimer( 7 );
            shots[ i ].setDamage( getDamage() );
         }

         int w = shots[ 0 ].getWidth();
         // Centres five columns on the owner: posX 200 and width 16 give x 160, 176, 192, 208,
         // 224.
         int initx = owner.posX - ( ( w * 5 ) / 2 );
         int inity = owner.posY - 60;
         int inity2 = owner.posY + 60;
         for( int j = 0; j < shots.length >> 1; j++ ) {
            scene.placeEntity( shots[ j ], 0, initx + j * w, inity );
            shots[ j ].setAimAndSpeed( 270, 2 );
            shots[ j ].setLifetime( 3 );
            shots[ j ].setDamage( getDamage() );
         }

         for( int k = shots.length >> 1; k < shots.length; k++ ) {
            // k - 5 maps the second half back to columns 0..4; 5 equals shots.length >> 1.
            scene.placeEntity( shots[ k ], 0, initx + (k-5) * w, inity2 );
            shots[ k ].setAimAndSpeed( 90, 2 );
            shots[ k ].setLifetime( 3 );
            shots[ k ].setDamage( getDamage() );
         }
      }
      else
      if( phase == 3 ) {
         spawnChildren( 10, 100, -5, 0, 9, 1, 88, 0, 2 );
      }
      else
      if( phase == 4 ) {
         spawnChildren( 2, 100, -2, 3, 9, 1, 88, 0, 0 );
      }
   }

   private void initValues() {
      // Copies patternData from index 5 on; a length of 11 gives 6 values, so 3 teleport points.
      values = new short[ patternData.length - 5 ];
      int j = 5;
      for( int i = 0; i < values.length; i++ ) {
         values[ i ] = get( j++ );
         Util.log( "fd " + values[ i ] );
      }
   }

   private boolean isBossState(int v) {
      return state == v;
   }

   public int getDamage() {
      // Types 96 and 95 use fixed values; any other type scales entry 1 of patternData by 10.
      if( isSameType( 96 ) ) {
         return 350000;
      }
      if( isSameType( 95 ) ) {
         return 330000;
      }
      return get( 1 ) * 10;
   }

   /**
    * Subtracted from incoming damage in onAttached and onAlert.
    */
   public int getPriority() {
      if( isSameType( 96 ) ) {
         return 560000;
      }
      if( isSameType( 95 ) ) {
         return 560000;
      }
      return get( 2 ) * 10;
   }

   private void handlePatrol() {
      // When counter 0 expires after 30 ticks, a new state is chosen and the boss teleports before
      // that state runs.
      if( decrementCounter( 0, getSpawnCooldown() ) ) {
         setBossState( randomState() );
         teleportRandom();

         if( !scene.hasEnemies() ) {
            tryAttack( 1, 0, 10, 0, 1, 0, 0 );
         }
      }
      else {
         if( isFrameOf( 2 ) || isFrameOf( 1 ) ) {
            applyTurn( 0, false );
         }
         // Spawns one projectile when counters[0] equals 1 - 30, that is -29.
         if( super.counters[ 0 ] == 1 - getSpawnCooldown() ) {
            spawnProjectile();
         }
      }
   }

   private int getSpawnCooldown() {
      return 30;
   }

   private int randomState() {
      return randomRange( 0, 2 );
   }

   // values holds x/y pairs of teleport points
   private void teleportRandom() {
      // With 6 values there are 3 points; index 2 reads values[4] and values[5].
      int index = randomRange( 0, ( values.length >> 1 ) - 1 );
      setPosition( values[ index * 2 ], values[ index * 2 + 1 ] );
      // A charge starts from 16 units above the owner instead of the chosen point.
      if( isBossState( 1 ) ) {
         setPosition( owner.posX, owner.posY - 16 );
      }
      spawnProjectile();
   }

   private int getRestDuration() {
      return 20;
   }

   public void onAlert(Actor2 item) {
      angleTo( item );

      // hitParam 0 reverses the speed; a positive hitData then moves the boss backwards along the
      // new angle.
      setSpeed( Actor2.hitParam == 0 ? -Actor2.hitData : Actor2.hitData );
      updateVelocity();

      if( item.group == 4 ) {
         if( item.spriteId == 96 ) {
            setPosition( item.posX, item.posY - 30 );
            applyTurn( 3, flipped );
         }
      }

      if( item.group == 4 ) {
         if( item.spriteId == 282 ) {
            // Example: item damage 60000 and priority 560000 remove 600000 - 560000 = 40000
            // health.
            health -= item.getDamage() * 10 - getPriority();
            scene.showHealth( health );

            charging = false;
            super.counters[1] = 0;
            enabled2 = false;
            handleDeath();
         }
      }
   }

   public void onUpdate() {
      // Needs the slot from allocChildren in afterCopy; the child starts inactive until
      // applyEffect draws it while charging.
      children[ 0 ] = (Npc) createActor( 48 );
      if( children[ 0 ] == null ) {
         return;
      }
      children[ 0 ].setActive( false );
      children[ 0 ].applyTurn( 1, false );
   }

   public int getDifficulty() {
      return scene.dice.get( 2 );
   }

   private int scaleByDifficulty (int damage){
      int rate = 0;

      // Difficulty 0 doubles damage on stage 1 and halves it on stage 0; difficulty 1 does the
      // reverse; stage 2 and difficulty 2 keep it unchanged. Any other pair returns 0, which
      // onAttached raises to 50.
      switch( getDifficulty() ) {
       case 0:
         if( BattleScene.currentStage == 1 ) {
            rate = damage * 2;
         }
         else
         if( BattleScene.currentStage == 0 ) {
            rate = damage / 2;
         }
         else
         if( BattleScene.currentStage == 2 ) {
            rate = damage;
         }
         break;

       case 1:
         if( BattleScene.currentStage == 1 ) {
            rate = damage / 2;
         }
         else
         if( BattleScene.currentStage == 0 ) {
            rate = damage * 2;
         }
         else
         if( BattleScene.currentStage == 2 ) {
            rate = damage;
         }
         break;

       case 2:
        rate = damage;
        break;
      }
      return rate;
   }

   public void resetCooldowns() {
      // Called after each hit that lands; the modulo keeps rollCount in 0..2 for a non-negative
      // dice value.
      scene.rollCount = scene.dice.get( 2 );
      scene.rollCount %= 3;
      scene.waitTime = 30;
   }
}
