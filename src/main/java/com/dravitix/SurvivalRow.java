package com.dravitix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One row per track position. rank is the position, and the row sits rank * rowHeight down the
 * list.
 */
public class SurvivalRow extends Node {
    public static final float barWidth = Dimens.scaleToTrack(100.0f);
    /**
     * Keys ending in 0 or 1 are chosen by rank % 2, so neighbouring rows alternate.
     */
    public static final HashMap<String, Integer> colorByKey = new HashMap<String, Integer>() {
        {
            put("bga_1", 0xFFD200);
            put("bga_2", 0x8CC0D7);
            put("bga_3", 0xD88C4F);
            put("bga_g0", 0x848484);
            put("bga_g1", 0x808080);
            put("bga_c", 0x30BFFF);
            put("bga_p0", 0x7ACF46);
            put("bga_p1", 0x77C944);
            put("bgb_a", 0xAEE6FF);
            put("bgb_g0", 0xFFFFFF);
            put("bgb_g1", 0xF7F7F7);
        }
    };
    public static final float iconSize = Dimens.scaleToTrack(60.0f);
    public static final float rowHeight = Math.round(Dimens.scaleToTrack(70.0f));
    /**
     * The last three positions take the cup, silver and bronze top plates while unreached. The
     * track needs at least three positions.
     */
    public static final int cupIndex = Dimens.getTrackLength(1000) - 1;
    public static final int silverIndex = Dimens.getTrackLength(1000) - 2;
    public static final int bronzeIndex = Dimens.getTrackLength(1000) - 3;
    public static final float rewardSize = Dimens.scaleToTrack(60.0f);
    public static final float percentY = Dimens.scaleToTrack(20.0f);

    public int rank = 0;
    public final BodyPart topPlate = new BodyPart(GameAssets.findSprite("popups_plate_main"));
    public final BodyPart bottomPlate = new BodyPart(GameAssets.findSprite("popups_plate_main"));
    public TextLabel valueLabel = new TextLabel(174580, 0.94f, 8, "Helvetica Light", "-");
    public final Node leftGroup = new Node();
    public final Node rightGroup = new Node();
    public final ArrayList<Avatar> entries = new ArrayList<>();

    public void layoutRow(int i) {
        SurvivalRow g_row = this;
        g_row.rank = i;
        g_row.setY(rowHeight * i);
        g_row.topPlate.setOriginRatioX(0.0f);
        g_row.topPlate.setOriginRatioY(0.0f);
        g_row.bottomPlate.setOriginRatioX(0.0f);
        g_row.bottomPlate.setOriginRatioY(0.0f);
        g_row.topPlate.setWidth(barWidth);
        g_row.topPlate.setHeight(rowHeight);
        g_row.bottomPlate.setWidth(SurvivalPanel.panelWidth);
        g_row.bottomPlate.setHeight(rowHeight);
        g_row.bottomPlate.setLocalDepth(0.0f);
        g_row.topPlate.setLocalDepth(1.0f);
        g_row.addGroup(g_row.bottomPlate);
        g_row.addGroup(g_row.topPlate);
        // Only the last position shows the cup icon.
        if (i >= cupIndex) {
            BodyPart bodyPart = new BodyPart(GameAssets.findSprite("popups_survival_cup"));
            bodyPart.setWidth(iconSize);
            bodyPart.setHeight(iconSize);
            bodyPart.setX(barWidth * 0.5f);
            bodyPart.setY(rowHeight * 0.5f);
            bodyPart.setLocalDepth(1.1f);
            bodyPart.setAlpha(0.15f);
            g_row.addGroup(bodyPart);
        }
        // Floored integer percent of survival's track: with a length of 11, row 3 reads 30%. A
        // length of 1 divides by zero and throws.
        TextLabel textLabel = new TextLabel(((int) Math.floor((i * 100) / (Dimens.getTrackLength(1000) - 1))) + "%", 16777215, 0.8f, "Helvetica");
        textLabel.setLocalDepth(2.0f);
        textLabel.setX(barWidth * 0.5f);
        textLabel.setY(percentY);
        g_row.addGroup(textLabel);
        g_row.leftGroup.setLocalDepth(2.0f);
        g_row.rightGroup.setLocalDepth(2.0f);
        g_row.addGroup(g_row.leftGroup);
        g_row.addGroup(g_row.rightGroup);
        LabeledCount labeledCount = Dimens.animalTraits[i];
        // An empty label builds no reward icon, badge or count.
        if (!labeledCount.label.equals("")) {
            String str = labeledCount.label;
            BodyPart bodyPart2 = new BodyPart(GameAssets.findSprite("popups_survival_rew_" + str));
            bodyPart2.setWidth(rewardSize * 1.35f);
            bodyPart2.setHeight(rewardSize * 1.35f);
            bodyPart2.setX(SurvivalPanel.panelWidth * 0.915f);
            bodyPart2.setY(rowHeight * 0.5f);
            g_row.leftGroup.addGroup(bodyPart2);
            BodyPart bodyPart3 = new BodyPart(GameAssets.findSprite("popups_survival_rew_badge"));
            bodyPart3.setWidth(rewardSize * 0.5f);
            bodyPart3.setHeight(rewardSize * 0.5f);
            bodyPart3.setX(SurvivalPanel.panelWidth * 0.88f);
            bodyPart3.setY((rowHeight * 0.5f) + (0.24f * rewardSize));
            bodyPart3.setLocalDepth(1.0f);
            g_row.leftGroup.addGroup(bodyPart3);
            TextLabel textLabel2 = new TextLabel(Integer.toString(labeledCount.count), 16777215, 0.4f, "Helvetica Bold");
            textLabel2.setX(bodyPart3.getX() - (0.01f * rewardSize));
            textLabel2.setY(Math.round(bodyPart3.getY() - Dimens.scaleToTrack(6.6f)));
            textLabel2.setLocalDepth(1.1f);
            g_row.leftGroup.addGroup(textLabel2);
        }
        // The check mark is always built. updateColors decides whether it shows.
        BodyPart bodyPart4 = new BodyPart(GameAssets.findSprite("popups_survival_rew_ok"));
        bodyPart4.setWidth(rewardSize * 1.2f);
        bodyPart4.setHeight(rewardSize * 1.2f);
        bodyPart4.setX(SurvivalPanel.panelWidth * 0.915f);
        bodyPart4.setY(rowHeight * 0.5f);
        g_row.rightGroup.addGroup(bodyPart4);
        BodyPart bodyPart5 = new BodyPart(GameAssets.findSprite("popups_survival_ico_people"));
        bodyPart5.setWidth(rowHeight * 0.44f);
        bodyPart5.setHeight(bodyPart5.getWidth());
        bodyPart5.setX(barWidth + bodyPart5.getWidth());
        bodyPart5.setY(rowHeight * 0.48f);
        g_row.addGroup(bodyPart5);
        g_row.valueLabel = new TextLabel(174580, 0.94f, 8, "Helvetica Light", "-");
        g_row.valueLabel.setX(bodyPart5.getX() + (bodyPart5.getWidth() * 0.75f));
        g_row.valueLabel.setY(Math.round(rowHeight * 0.25f));
        g_row.addGroup(g_row.valueLabel);
        bodyPart5.setLocalDepth(2.0f);
        g_row.valueLabel.setLocalDepth(2.0f);
        updateColors();
    }

    /**
     * Compares rank with the star count: equal is the current row, lower is passed, higher is
     * ahead. Only rows ahead show their reward, and reached rows show the check mark except row 0.
     */
    public void updateColors() {
        SurvivalRow g_row;
        int stars = GameState.getStars(1000);
        int i = this.rank;
        if (i == stars) {
            this.topPlate.setColorRgb888(colorByKey.get("bga_c").intValue());
            this.bottomPlate.setColorRgb888(colorByKey.get("bgb_a").intValue());
            this.leftGroup.setHidden(true);
            if (this.rank == 0) {
                g_row = this;
                g_row.rightGroup.setHidden(true);
            } else {
                g_row = this;
                g_row.rightGroup.setHidden(false);
            }
        } else {
            g_row = this;
            if (i < stars) {
                this.topPlate.setColorRgb888(colorByKey.get("bga_p" + (this.rank % 2)).intValue());
                this.bottomPlate.setColorRgb888(colorByKey.get("bgb_g" + (this.rank % 2)).intValue());
                this.leftGroup.setHidden(true);
                if (this.rank == 0) {
                    this.rightGroup.setHidden(true);
                } else {
                    this.rightGroup.setHidden(false);
                }
            } else {
                int i2 = g_row.rank;
                if (i2 == cupIndex) {
                    g_row.topPlate.setColorRgb888(colorByKey.get("bga_1").intValue());
                } else if (i2 == silverIndex) {
                    g_row.topPlate.setColorRgb888(colorByKey.get("bga_2").intValue());
                } else if (i2 == bronzeIndex) {
                    g_row.topPlate.setColorRgb888(colorByKey.get("bga_3").intValue());
                } else {
                    g_row.topPlate.setColorRgb888(colorByKey.get("bga_g" + (g_row.rank % 2)).intValue());
                }
                g_row.bottomPlate.setColorRgb888(colorByKey.get("bgb_g" + (g_row.rank % 2)).intValue());
                g_row.leftGroup.setHidden(false);
                g_row.rightGroup.setHidden(true);
            }
        }
        // A count of zero shows a dash.
        if (SurvivalPanel.dayCounts[g_row.rank] == 0) {
            g_row.valueLabel.setText("-");
        } else {
            g_row.valueLabel.setText(GameUtils.formatNumber(SurvivalPanel.dayCounts[g_row.rank]));
        }
        // Entries are rebuilt on every call. Removing them first keeps avatars from piling up.
        g_row.removeEntries();
        g_row.layoutEntries();
    }

    public void recycle() {
        removeEntries();
        GameUtils.clearGroupRecursive(this);
    }

    /**
     * Every entry is cleared before any is detached, and the list is emptied last.
     */
    private void removeEntries() {
        Iterator<Avatar> it = this.entries.iterator();
        while (it.hasNext()) {
            Avatar next = it.next();
            next.clear();
        }
        Iterator<Avatar> it2 = this.entries.iterator();
        while (it2.hasNext()) {
            Avatar next2 = it2.next();
            if (next2.getParent() != null) {
                next2.removeFromParent();
            }
        }
        this.entries.clear();
    }

    private void layoutEntries() {
        float size = Dimens.textSmallSize * 0.7f;
        // Only the row at the current star count gets the player's avatar.
        if (GameState.getStars(1000) == this.rank) {
            Avatar g_avatar = new Avatar();
            g_avatar.loadAvatar("user");
            g_avatar.setImageSize(size);
            g_avatar.state = GameState.getStars(1000);
            this.entries.add(g_avatar);
        }
        // Each entry's slot is the number of entries ranked below it
        if (this.entries.size() > 1) {
            for (int i = 0; i < this.entries.size(); i++) {
                Avatar avatar = this.entries.get(i);
                for (int i2 = 0; i2 < this.entries.size(); i2++) {
                    Avatar avatar2 = this.entries.get(i2);
                    if (avatar.state > avatar2.state) {
                        avatar.angle++;
                    } else if (avatar.state == avatar2.state) {
                        // Equal states fall back to userId order, then list position, so no two
                        // entries share a slot.
                        if (avatar.userId.compareTo(avatar2.userId) > 0) {
                            avatar.angle++;
                        } else if (avatar.userId.compareTo(avatar2.userId) == 0 && i > i2) {
                            avatar.angle++;
                        }
                    }
                }
            }
        }
        // Entries spread evenly between SurvivalPanel.plateLeftX + f and SurvivalPanel.plateRightX - f. Three entries over a
        // 100-wide span step by 50. A single entry sits at the left bound.
        float f = size * 0.6f;
        float f2 = SurvivalPanel.plateRightX - f;
        float f3 = SurvivalPanel.plateLeftX + f;
        float f4 = 0.0f;
        if (this.entries.size() > 1) {
            f4 = (f2 - f3) / (this.entries.size() - 1);
        }
        Iterator<Avatar> it = this.entries.iterator();
        while (it.hasNext()) {
            Avatar next = it.next();
            next.setY(rowHeight * 0.5f);
            next.setX((next.angle * f4) + f3);
            // Default-image avatars get local depth 23. Others get 20 plus 0.001 per slot,
            // which stays below 23 for fewer than 3000 slots.
            if (next.usingDefault) {
                next.setLocalDepth(23.0f);
            } else {
                next.setLocalDepth((next.angle * 0.001f) + 20.0f);
            }
            addGroup(next);
        }
    }
}
