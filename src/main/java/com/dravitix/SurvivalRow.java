/*
 * Draws one rank of the survival ladder. On the left is a coloured bar with a percent label over a
 * wide plate. The row also has an optional reward icon with a count badge, a check mark, a people
 * icon with the rank's count from SurvivalPanel.dayCounts, and avatars spread between the panel's
 * two shade plates. layoutRow builds everything once for a rank and ends with updateColors, which
 * SurvivalPanel calls again when results change. updateColors sets colours and visibility from the
 * rank's place relative to the star count for level 1000, then rebuilds the avatars. recycle
 * removes the avatars and clears the row.
 */
package com.dravitix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SurvivalRow extends Node {
    public static final float barWidth = Dimens.scaleToTrack(100.0f);
    /**
     * Keys are built from the row's state. bga_ colours the left bar and bgb_ the wide plate. The
     * suffixes are 1, 2 and 3 for the last three ranks, c and a for the current rank, p for passed
     * ranks and g for ranks ahead, with 0 or 1 alternating by rank parity.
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
    /**
     * Rounded so that row positions, rowHeight * rank, land on whole units.
     */
    public static final float rowHeight = Math.round(Dimens.scaleToTrack(70.0f));
    /**
     * The last three ranks get their own bar colours when they are still ahead; ranks from
     * cupIndex up also get a faint cup icon.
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

    /**
     * Sets the rank and adds every part, so it must run before updateColors. Rank 0 sits at the
     * group's origin and each later rank is one rowHeight further in y.
     */
    public void layoutRow(int rank) {
        this.rank = rank;
        setY(rowHeight * rank);
        this.topPlate.setOriginRatioX(0.0f);
        this.topPlate.setOriginRatioY(0.0f);
        this.bottomPlate.setOriginRatioX(0.0f);
        this.bottomPlate.setOriginRatioY(0.0f);
        this.topPlate.setWidth(barWidth);
        this.topPlate.setHeight(rowHeight);
        this.bottomPlate.setWidth(SurvivalPanel.panelWidth);
        this.bottomPlate.setHeight(rowHeight);
        this.bottomPlate.setLocalDepth(0.0f);
        this.topPlate.setLocalDepth(1.0f);
        addGroup(this.bottomPlate);
        addGroup(this.topPlate);
        if (rank >= cupIndex) {
            BodyPart cupIcon = new BodyPart(GameAssets.findSprite("popups_survival_cup"));
            cupIcon.setWidth(iconSize);
            cupIcon.setHeight(iconSize);
            cupIcon.setX(barWidth * 0.5f);
            cupIcon.setY(rowHeight * 0.5f);
            cupIcon.setLocalDepth(1.1f);
            cupIcon.setAlpha(0.15f);
            addGroup(cupIcon);
        }
        // Floored integer percent of survival's track: with a length of 11, row 3 reads 30%. A
        // length of 1 divides by zero and throws.
        TextLabel percentLabel = new TextLabel(((int) Math.floor((rank * 100) / (Dimens.getTrackLength(1000) - 1))) + "%", 16777215, 0.8f, "Helvetica");
        percentLabel.setLocalDepth(2.0f);
        percentLabel.setX(barWidth * 0.5f);
        percentLabel.setY(percentY);
        addGroup(percentLabel);
        this.leftGroup.setLocalDepth(2.0f);
        this.rightGroup.setLocalDepth(2.0f);
        addGroup(this.leftGroup);
        addGroup(this.rightGroup);
        // A row with an empty reward label gets no icon, badge or count, but the check mark is
        // added either way.
        LabeledCount labeledCount = Dimens.survivalRewards[rank];
        if (!labeledCount.label.equals("")) {
            BodyPart rewardIcon = new BodyPart(GameAssets.findSprite("popups_survival_rew_" + labeledCount.label));
            rewardIcon.setWidth(rewardSize * 1.35f);
            rewardIcon.setHeight(rewardSize * 1.35f);
            rewardIcon.setX(SurvivalPanel.panelWidth * 0.915f);
            rewardIcon.setY(rowHeight * 0.5f);
            this.leftGroup.addGroup(rewardIcon);
            BodyPart rewardBadge = new BodyPart(GameAssets.findSprite("popups_survival_rew_badge"));
            rewardBadge.setWidth(rewardSize * 0.5f);
            rewardBadge.setHeight(rewardSize * 0.5f);
            rewardBadge.setX(SurvivalPanel.panelWidth * 0.88f);
            rewardBadge.setY((rowHeight * 0.5f) + (0.24f * rewardSize));
            rewardBadge.setLocalDepth(1.0f);
            this.leftGroup.addGroup(rewardBadge);
            TextLabel countLabel = new TextLabel(Integer.toString(labeledCount.count), 16777215, 0.4f, "Helvetica Bold");
            countLabel.setX(rewardBadge.getX() - (0.01f * rewardSize));
            countLabel.setY(Math.round(rewardBadge.getY() - Dimens.scaleToTrack(6.6f)));
            countLabel.setLocalDepth(1.1f);
            this.leftGroup.addGroup(countLabel);
        }
        // The reward sits in leftGroup and the check mark in rightGroup, so updateColors can show
        // one of them at a time.
        BodyPart checkMark = new BodyPart(GameAssets.findSprite("popups_survival_rew_ok"));
        checkMark.setWidth(rewardSize * 1.2f);
        checkMark.setHeight(rewardSize * 1.2f);
        checkMark.setX(SurvivalPanel.panelWidth * 0.915f);
        checkMark.setY(rowHeight * 0.5f);
        this.rightGroup.addGroup(checkMark);
        BodyPart peopleIcon = new BodyPart(GameAssets.findSprite("popups_survival_ico_people"));
        peopleIcon.setWidth(rowHeight * 0.44f);
        peopleIcon.setHeight(peopleIcon.getWidth());
        // The icon's x is the bar width plus one icon width, and the count label follows at three
        // quarters of an icon width further on.
        peopleIcon.setX(barWidth + peopleIcon.getWidth());
        peopleIcon.setY(rowHeight * 0.48f);
        addGroup(peopleIcon);
        this.valueLabel = new TextLabel(174580, 0.94f, 8, "Helvetica Light", "-");
        this.valueLabel.setX(peopleIcon.getX() + (peopleIcon.getWidth() * 0.75f));
        this.valueLabel.setY(Math.round(rowHeight * 0.25f));
        addGroup(this.valueLabel);
        peopleIcon.setLocalDepth(2.0f);
        this.valueLabel.setLocalDepth(2.0f);
        updateColors();
    }

    /**
     * Compares the rank with s, the star count for level 1000. The current rank (rank equal to s)
     * and passed ranks hide the reward and show the check mark, except on rank 0. Ranks ahead show
     * the reward and hide the check. With s 4, rank 2 uses bga_p0 and bgb_g0 and shows the check
     * mark.
     */
    public void updateColors() {
        int stars = GameState.getStars(1000);
        if (this.rank == stars) {
            this.topPlate.setColorRgb888(colorByKey.get("bga_c").intValue());
            this.bottomPlate.setColorRgb888(colorByKey.get("bgb_a").intValue());
            this.leftGroup.setHidden(true);
            if (this.rank == 0) {
                this.rightGroup.setHidden(true);
            } else {
                this.rightGroup.setHidden(false);
            }
        } else {
            if (this.rank < stars) {
                this.topPlate.setColorRgb888(colorByKey.get("bga_p" + (this.rank % 2)).intValue());
                this.bottomPlate.setColorRgb888(colorByKey.get("bgb_g" + (this.rank % 2)).intValue());
                this.leftGroup.setHidden(true);
                if (this.rank == 0) {
                    this.rightGroup.setHidden(true);
                } else {
                    this.rightGroup.setHidden(false);
                }
            } else {
                if (this.rank == cupIndex) {
                    this.topPlate.setColorRgb888(colorByKey.get("bga_1").intValue());
                } else if (this.rank == silverIndex) {
                    this.topPlate.setColorRgb888(colorByKey.get("bga_2").intValue());
                } else if (this.rank == bronzeIndex) {
                    this.topPlate.setColorRgb888(colorByKey.get("bga_3").intValue());
                } else {
                    this.topPlate.setColorRgb888(colorByKey.get("bga_g" + (this.rank % 2)).intValue());
                }
                this.bottomPlate.setColorRgb888(colorByKey.get("bgb_g" + (this.rank % 2)).intValue());
                this.leftGroup.setHidden(false);
                this.rightGroup.setHidden(true);
            }
        }
        // A zero count reads as a dash; any other count goes through GameUtils.formatNumber.
        if (SurvivalPanel.dayCounts[this.rank] == 0) {
            this.valueLabel.setText("-");
        } else {
            this.valueLabel.setText(GameUtils.formatNumber(SurvivalPanel.dayCounts[this.rank]));
        }
        // Avatars are rebuilt on every call, so the old ones are detached first and the list
        // starts empty.
        removeEntries();
        layoutEntries();
    }

    public void recycle() {
        removeEntries();
        GameUtils.clearGroupRecursive(this);
    }

    /**
     * Works in two passes: clear every avatar, then detach those still attached, then empty the
     * list.
     */
    private void removeEntries() {
        Iterator<Avatar> toClear = this.entries.iterator();
        while (toClear.hasNext()) {
            Avatar entry = toClear.next();
            entry.clear();
        }
        Iterator<Avatar> toDetach = this.entries.iterator();
        while (toDetach.hasNext()) {
            Avatar entry = toDetach.next();
            if (entry.getParent() != null) {
                entry.removeFromParent();
            }
        }
        this.entries.clear();
    }

    /**
     * Only the row whose rank equals the star count gets an avatar: the player's own, loaded as
     * user, with state set to the star count.
     */
    private void layoutEntries() {
        float size = Dimens.textSmallSize * 0.7f;
        if (GameState.getStars(1000) == this.rank) {
            Avatar avatar = new Avatar();
            avatar.loadAvatar("user");
            avatar.setImageSize(size);
            avatar.state = GameState.getStars(1000);
            this.entries.add(avatar);
        }
        // Each entry's slot is the number of entries ranked below it
        if (this.entries.size() > 1) {
            // Ties on state fall back to userId, then to list position, so each entry gets a
            // distinct slot. With states 3, 5, 5 and ids a and b on the last two, the slots are 0,
            // 1 and 2.
            for (int i = 0; i < this.entries.size(); i++) {
                Avatar avatar = this.entries.get(i);
                for (int j = 0; j < this.entries.size(); j++) {
                    Avatar other = this.entries.get(j);
                    if (avatar.state > other.state) {
                        avatar.angle++;
                    } else if (avatar.state == other.state) {
                        if (avatar.userId.compareTo(other.userId) > 0) {
                            avatar.angle++;
                        } else if (avatar.userId.compareTo(other.userId) == 0 && i > j) {
                            avatar.angle++;
                        }
                    }
                }
            }
        }
        // Entries spread evenly between SurvivalPanel.plateLeftX + margin and SurvivalPanel.plateRightX - margin. Three entries over a
        // 100-wide span step by 50. A single entry sits at the left bound.
        float margin = size * 0.6f;
        float rightX = SurvivalPanel.plateRightX - margin;
        float leftX = SurvivalPanel.plateLeftX + margin;
        float step = 0.0f;
        if (this.entries.size() > 1) {
            step = (rightX - leftX) / (this.entries.size() - 1);
        }
        Iterator<Avatar> toPlace = this.entries.iterator();
        while (toPlace.hasNext()) {
            Avatar entry = toPlace.next();
            entry.setY(rowHeight * 0.5f);
            entry.setX((entry.angle * step) + leftX);
            // Default-image avatars get local depth 23. Others get 20 plus 0.001 per slot,
            // which stays below 23 for fewer than 3000 slots.
            if (entry.usingDefault) {
                entry.setLocalDepth(23.0f);
            } else {
                entry.setLocalDepth((entry.angle * 0.001f) + 20.0f);
            }
            addGroup(entry);
        }
    }
}
