/*
 * Represents one pooled road segment. setTile clears state left from the previous PathPoint and
 * picks the road sprite and rotation from the point's shape. It then sizes the road, may add one
 * decoration, places a gem or a checkpoint label, and hands any item to the gameplay stage. During
 * play, checkCollect is called with the player's position to pick up the gem and later report it
 * as passed. act keeps checkpoints turned against the world tilt and moves the gem shadow. Gem
 * counts per level live in GameState.remainingGems, raised when a gem is placed and lowered when
 * one is taken.
 */
package com.dravitix;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;

public class RoadTile extends Node {

    /**
     * Shared by every tile to build sprite names; its contents are only valid until the next load
     * call.
     */
    public static final com.badlogic.gdx.utils.StringBuilder nameBuilder = new com.badlogic.gdx.utils.StringBuilder(20);

    /**
     * Holds the gem sprites; it is added after roadImage, so it draws above the road.
     */
    public final Node content = new Node();
    public PathPoint data;
    /**
     * Squared distance to the player at the last checkCollect call; the next call compares against
     * it to see the player moving away.
     */
    public float nearestDistSq = Float.MAX_VALUE;
    /**
     * Set when a gem is placed here, not when it is picked up.
     */
    public boolean collected = false;
    public float visualSize = 0f;

    public final BodyPart roadImage = new BodyPart();
    public String theme = "default";
    public boolean wasVisited = false;
    public int bonusLevel = 0;

    public final BodyPart decoration = new BodyPart();
    /**
     * True from pickup until the player's distance starts growing, when onGemPassed fires once.
     */
    public boolean passed = false;
    public float displaySize = 0f;
    public boolean active = false;
    public TextLabel promoLabel;

    /**
     * Read once at construction, so a later change to the device setting affects only new tiles.
     */
    public final boolean decorated = DeviceConfig.roadDecorations;

    public RoadTile() {
        addGroup(roadImage);
        buildImages();
        addGroup(content);
    }

    public void setTile(PathPoint point) {
        roadImage.removeAllChildren();
        wasVisited = false;
        bonusLevel = 0;
        active = false;
        collected = false;
        passed = false;
        nearestDistSq = Float.MAX_VALUE;
        displaySize = 0;
        visualSize = 0;
        this.data = point;

        // onRecycle runs only for a tile that is still shown when it is reused.
        if (!isHidden()) onRecycle();

        // Only world 2 has themed sprites; every other world uses theme 0.
        theme = (GameState.currentWorld == 2) ? Integer.toString(GameState.currentWorld) : "0";
        setX(data.x);
        setY(data.y);
        setRotationRadians(0);
        float targetRotation = 0;
        boolean decorable = false, isCorner = false,
                isFull = false, isHalf = false;



        if (data.checkpoint) {
            roadImage.setSprite(loadSprite("road_circle"));
            // Checkpoints turn against the world tilt, plus half a turn in the special stage; act
            // repeats this on every frame.
            setRotationRadians((Dimens.isSpecialStage ? MathUtils.PI : 0) - GameState.tiltAngle);
        } else if (data.curveIn || data.curveOut) {
            if (data.curveIn && data.curveOut) {
                isFull = true;
                roadImage.setSprite(loadSprite("road_circle"));
            } else {
                isHalf = true;
                roadImage.setSprite(loadThemedSprite("half_circle"));
                // A half circle entered by a curve faces its exit direction, and one left by a
                // curve faces opposite its entry; e.g. dirIn 1 gives −π/2 + π = π/2.
                targetRotation = (data.curveIn ? 0 - data.dirOut*MathUtils.PI*0.5f : 0 - data.dirIn*MathUtils.PI*0.5f + MathUtils.PI);
            }
        } else if (data.dirIn == data.dirOut) {
            if (data.end) {
            	if(GameState.currentWorld!=1000) {
            		roadImage.setRegionByName("road_end_" + theme);
            	} else {
            		if((int)data.level==Dimens.getCurrentTrackLength()-2) {
            			roadImage.setRegionByName("road_end" + theme);
            		}else {
            			roadImage.setRegionByName("road_suqre" );
            		}
            	}
            } else {
                roadImage.setSprite(loadSprite("road_suqre"));
                decorable = true;
            }
            // Straight pieces turn a quarter turn per step of dirOut, e.g. dirOut 1 gives −π/2.
            targetRotation = ((data.dirOut == 0) ? 0 : 0 - data.dirOut*MathUtils.PI*0.5f);
        } else {
            isCorner = true;
            roadImage.setSprite(loadThemedSprite("road_corner"));
            // Corner rotation: exit 0 with entry 1 gives 0, exit 0 with any other entry gives
            // −π/2, exit −1 gives π/2, and any other exit gives π.
            targetRotation = (data.dirOut == 0 ? (data.dirIn == 1 ? 0 : 0 - MathUtils.PI*0.5f) : (data.dirOut == -1 ? MathUtils.PI*0.5f : MathUtils.PI));
        }

        roadImage.setLocalDepth(data.checkpoint ? -2f : -1f);
        roadImage.setRotationRadians(targetRotation);
        roadImage.setScaleX(1f);
        // The road is drawn 2.5% larger than the point's size, and a checkpoint a further 10%;
        // e.g. width 100 becomes 102.5, then 112.75.
        roadImage.setWidth(1.025f*data.width);
        roadImage.setHeight(1.025f*data.height);
        if (data.checkpoint) {
            roadImage.setWidth(1.1f*roadImage.getWidth());
            roadImage.setHeight(1.1f*roadImage.getHeight());
        }

        // Hidden, narrow and narrowed world 2 tiles count as special and get no decoration.
        boolean specialTile = false;
        if (data.hidden) {
            roadImage.setHidden(true);
            specialTile = true;
        } else {
            roadImage.setHidden(false);
        }
        if (data.narrow) {
            specialTile = true;
            roadImage.setWidth(data.narrowScale*roadImage.getWidth());
        }

        if(GameState.currentWorld==2) {
            boolean slowTile;
            if (data.item.equals("") && !data.narrow && !data.curveOut && !data.curveIn && !data.checkpoint && !data.blocked ) {
                slowTile = false;
                if (Dimens.randomSmallOfWorldC) {
                    // In random mode the tile keeps full width when the roll reaches bandFactor
                    // clamped to 0.5–0.7; e.g. bandFactor 0.9 clamps to 0.7, so a roll of 0.6
                    // narrows the tile. Otherwise the point's stored chance is compared with the
                    // unclamped bandFactor.
                    slowTile = GameUtils.randomFloat() >= Math.min(0.7,Math.max(0.5,RaceTuning.bandFactor(data.level)));
                } else {
                    slowTile = data.chance >= RaceTuning.bandFactor(data.level);
                }
                if (!slowTile) {
                    specialTile = true;
                    roadImage.setWidth(roadImage.getWidth() * RaceTuning.randomChance((int) data.level));
                }
            }
        }

        if (decorated && !(specialTile)) {
            // The single decoration node is reused, and a failed roll detaches it so a recycled
            // tile does not keep the previous one.
            float decorationSize = roadImage.getWidth() * 1.975f;
            if (decorable || isFull || isHalf) {
                // About one straight or circle tile in five is decorated, and half and full
                // circles also get a random turn.
                if (MathUtils.random() < 0.2f) {
                    String fileName = "road_suqre";
                    float randomValue = MathUtils.random();
                    int sideSign = randomValue > 0.5f ? 1 : (randomValue == 0.5f ? 0 : -1);
                    decoration.setRegionByName(fileName);
                    decoration.setSize(decorationSize, decorationSize);
                    decoration.setRotationRadians((MathUtils.random() > 0.5f ? 0 : MathUtils.PI));
                    roadImage.addGroup(decoration);
                    if (isHalf) decoration.setRotationRadians(MathUtils.random()*MathUtils.PI);
                    if (isFull) decoration.setRotationRadians(MathUtils.random()*MathUtils.PI*2f);
                } else if (decoration.getParent() != null) {
                    decoration.removeFromParent();
                }
            }
            if (isCorner) {
                // Corners get a decoration about three times in ten, never in world 2.
                if (GameUtils.randomFloat() < 0.3f && GameState.currentWorld!=2) {
                    decoration.setRegionByName(MathUtils.random() > 0.5f ? "road_corner_1" : "road_corner_2");
                    decoration.setSize(decorationSize, decorationSize);
                    decoration.setRotationRadians(0);
                    decoration.setPosition(0, 0);
                    roadImage.addGroup(decoration);
                } else if (decoration.getParent() != null) {
                    decoration.removeFromParent();
                }
            }
        }

        // displaySize takes the width when dirIn is 0 and the height otherwise; visualSize takes
        // the other one.
        if (data.dirIn == 0) {
            displaySize = roadImage.getWidth();
            visualSize = roadImage.getHeight();
        } else {
            displaySize = roadImage.getHeight();
            visualSize = roadImage.getWidth();
        }
        content.setLocalDepth(0);
        // The gem stays hidden unless tryStartCollect places one.
        content.setVisible(false);
        tryStartCollect();
        if (data.checkpoint) {
            // The label is built once and reused while the tile keeps landing on checkpoints.
            if (promoLabel == null) {
            	
            	float fontsize;
            	
                if(GameState.currentWorld==1000) {
                	fontsize = 2f;
                } else {
                	fontsize = 2.5f;
                }
                
                
                if (DeviceConfig.altPromoStyle) {
                		Color color = new Color();
                        Color.rgb888ToColor(color, 0x854102);
                        color.a = 1;
	                    promoLabel = new TextLabel(color, fontsize, Align.center, "Helvetica Light", false);   
                } else {
                	Color color = new Color();
                    Color.rgb888ToColor(color, 0x854102);
                    color.a = 1;
                    promoLabel = new TextLabel(color, fontsize, Align.center, "Helvetica Light", false);
                }
            }
            if(GameState.currentWorld==1000) {
            	// Survival shows how far along the track the checkpoint is, e.g. level 5 on length
            	// 11 gives 50%.
            	promoLabel.setText(MathUtils.floor(data.level/(Dimens.getCurrentTrackLength()-1)*100f)+ "%");
            } else {
	            // The last checkpoint shows ∞; the others show the 1-based level.
	            if(((int)data.level == Dimens.getCurrentTrackLength()-1 )) {
	            	promoLabel.setText("∞");
	            }else {
	            	promoLabel.setText( Integer.toString((int)data.level + 1)); 	
	            }
            }
            promoLabel.setName("levelPromo");
            promoLabel.setY(-Dimens.gridUnit * (GameState.currentWorld==1000 ? 0.375f : 0.475f));
            promoLabel.setLocalDepth(0.1f);
            addGroup(promoLabel);
        } else if (promoLabel != null) {
            // A tile that is not a checkpoint drops any label left from the previous point.
            removeActor(promoLabel);
            promoLabel = null;
        }
        
        if (GameState.gameplayStage != null) {
        	if (!data.item.equals("")) {
        		// Items are not drawn here; they go to the stage's segment queue with this tile's
        		// position.
        		GameState.gameplayStage.segments.enqueue( data.level, data.lane, data.item, data.dirIn, getX(), getY());
            }
        }
        setHidden(false);
        wasVisited = false;
        bonusLevel = 0;

        if (GameState.gameplayStage != null && (data.avatarUrls != null || data.hasPlayer)) {
            GameState.gameplayStage.decorator.addArrowsFor(this);
        }
    }

    @Override
    public void act(float delta) {
        if (GameState.gameplayStage == null || data == null) return;
        if (data.checkpoint) setRotationRadians((Dimens.isSpecialStage ? MathUtils.PI : 0) - GameState.tiltAngle);
        
         
        updateShadow();
    }

    public void checkCollect(float playerX, float playerY, float length) {
        // Nothing to do until a gem is active or waiting to be passed.
        if (data == null || (!active && !passed)) return;
        float prevDist = nearestDistSq;
        float dx = (playerX - getX());
        float dy = (playerY - getY());
        // The pickup radius is length plus half the gem size, compared squared; e.g. length 1 and
        // shadowWidth 2 give 4, so dx 1, dy 1 (distance² 2) collects.
        float rad = (length + Dimens.shadowWidth*0.5f);
        rad *= rad;
        nearestDistSq = dx*dx + dy*dy;
        if (active && !content.isInvisible() && nearestDistSq <= rad) {
            content.setHidden(true);
            GameState.onGemCollected();
            // Lowers the level's count that tryStartCollect raised. At zero every placed gem of
            // that level has been taken, so its crown is set and logged with the 1-based level.
            GameState.remainingGems.getAndIncrement((int) data.level, 0, -1);
            if (GameState.remainingGems.get((int) data.level, 0) <= 0) {
                GameState.levelCrowns.get(GameState.currentWorld).set((int) data.level, true);
                Analytics.instance.logCrownAchieved((int)data.level + 1);
            }
            active = false;
            passed = true;
        }
        // Fires once the distance grows from the previous call, which can be the same call that
        // collected.
        if (passed && (prevDist < nearestDistSq)) {
            GameState.onGemPassed();
            passed = false;
        }
    }

    public void markVisited() {
        if (!wasVisited) wasVisited = true;
    }

    private void buildImages() {
        BodyPart shadow;
        BodyPart main = new BodyPart();

        if (DeviceConfig.tuningMode) {
            main.setSprite(GameAssets.getSprite("tuning_bonus_main"));   
        } else {
            main.setSprite(GameAssets.getSprite("gem_top_" + GameState.currentWorld));
        }
        main.setName("main");
        main.setWidth(Dimens.shadowWidth);
        main.setHeight(Dimens.shadowWidth);
        // Flipped vertically in the special stage; the shadow copies this scale below.
        main.setScaleY(Dimens.isSpecialStage ? -1 : 1);
        if (DeviceConfig.tuningMode) {
            main.setWidth(main.getWidth() * 1.5f);
            main.setHeight(main.getHeight() * 1.5f);
        }

        // The shadow is built only when no refresh is pending and no session has been counted;
        // without it, updateShadow finds nothing and does nothing.
        if (!(GameMain.instance.needsRefresh || GameMain.sessionCounter >= 1)) {
            shadow = new BodyPart();
            if (DeviceConfig.tuningMode) {
                shadow.setSprite(GameAssets.getSprite("tuning_bonus_shadow"));
            } else {
                shadow.setSprite(GameAssets.getSprite("gem_shed_" + GameState.currentWorld));
            }
            // updateShadow looks this part up by the name "shadow".
            shadow.setName("shadow");
            shadow.setWidth(Dimens.shadowWidth);
            shadow.setHeight(Dimens.shadowWidth);
            shadow.setAlpha(0.1f);
            shadow.setLocalDepth(-0.1f);
            if (DeviceConfig.tuningMode) {
                shadow.setWidth(shadow.getWidth() * 1.5f);
                shadow.setHeight(shadow.getHeight() * 1.5f);
            }
            shadow.setScaleY(main.getScaleY());
            content.addGroup(shadow);
        }

        content.addGroup(main);
    }

    private void tryStartCollect() {
        // No gem is placed while the run is stopped, on a tile carrying an item, or on hidden,
        // narrow, checkpoint or end tiles; the active check keeps the level count from being
        // raised twice.
        if (GameState.runSpeed == 0 || (!data.item.equals(""))) return;
        if (data.hidden || data.narrow || data.checkpoint || data.end || active) return;
        content.setVisible(true);
        GameState.remainingGems.getAndIncrement((int) data.level, 0, 1);
        active = true;
        collected = true;
    }

    private void updateShadow() {
        if (!active) return;
        BodyPart shadow = (BodyPart) content.findActor("shadow");
        // Shifts the shadow by the tilt offsets, so it follows the world tilt.
        if (shadow != null) shadow.setPosition(GameState.tiltOffsetX, GameState.tiltOffsetY);
    }

    @Override
    public void reset () {
    }

    public void onRecycle() {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    private Sprite loadThemedSprite(String variant) {
        nameBuilder.setLength(0);
        // e.g. variant road_corner with theme 2 gives road_corner_2.
        nameBuilder.append(variant);
        nameBuilder.append('_');
        nameBuilder.append(theme);
        return GameAssets.getSprite(nameBuilder.toString());
    }

    private Sprite loadSprite(String name) {
        nameBuilder.setLength(0);
        nameBuilder.append(name);
        return GameAssets.getSprite(nameBuilder.toString());
    }
}
