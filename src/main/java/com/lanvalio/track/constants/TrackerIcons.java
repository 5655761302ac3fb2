package com.lanvalio.track.constants;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.track.R;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Maps a tracker icon id, which is a position in the list below, to a drawable resource.
 */
public final class TrackerIcons {

    @SuppressWarnings("ConstantConditions")

    public static final ImmutableMap<Integer, Integer> TrackerIconsMap = buildMap();

    @SuppressWarnings("unchecked")
    static ImmutableMap<Integer, Integer> buildMap() {

        // The list position is the icon id: the entry at index 0 is "other", and the "#n" labels
        // are one above the index. Only append entries, because reordering or inserting would
        // change the drawable of every existing id. Several drawables repeat, e.g. the truck at
        // indices 24, 25, 27, 28 and 29.
        final ImmutableList<Integer> icons = ImmutableList.<Integer>builder()
                .add(R.drawable.ic_tracker_icon33_other_white_28dp)
                .add(R.drawable.ic_tracker_icon1_bag_white_28dp)           // #2
                .add(R.drawable.ic_tracker_icon2_bag_white_28dp)           // #3
                .add(R.drawable.ic_tracker_icon3_bag_white_28dp)           // #4
                .add(R.drawable.ic_tracker_icon2_bag_white_28dp)           // #5
                .add(R.drawable.ic_tracker_icon5_bag_white_28dp)           // #6
                .add(R.drawable.ic_tracker_icon3_bag_white_28dp)           // #7
                .add(R.drawable.ic_tracker_icon7_bike_white_28dp)          // #8
                .add(R.drawable.ic_tracker_icon8_boat_white_28dp)          // #9
                .add(R.drawable.ic_tracker_icon8_boat_white_28dp)          // #10
                .add(R.drawable.ic_tracker_icon10_car_white_28dp)          // #11
                .add(R.drawable.ic_tracker_icon10_car_white_28dp)          // #12
                .add(R.drawable.ic_tracker_icon12_caravan_white_28dp)      // #13
                .add(R.drawable.ic_tracker_icon13_cart_white_28dp)         // #14
                .add(R.drawable.ic_tracker_icon30_dog_white_28dp)          // #15
                .add(R.drawable.ic_tracker_icon15_kayak_white_28dp)        // #16
                .add(R.drawable.ic_tracker_icon16_laptop_white_28dp)       // #17
                .add(R.drawable.ic_tracker_icon17_moto_white_28dp)         // #18
                .add(R.drawable.ic_tracker_icon18_helicopter_white_28dp)   // #19
                .add(R.drawable.ic_tracker_icon19_plane_white_28dp)        // #20
                .add(R.drawable.ic_tracker_icon19_plane_white_28dp)        // #21
                .add(R.drawable.ic_tracker_icon21_scooter_white_28dp)      // #22
                .add(R.drawable.ic_tracker_icon21_scooter_white_28dp)      // #23
                .add(R.drawable.ic_tracker_icon23_tent_white_28dp)         // #24
                .add(R.drawable.ic_tracker_icon24_truck_white_28dp)        // #25
                .add(R.drawable.ic_tracker_icon24_truck_white_28dp)        // #26
                .add(R.drawable.ic_tracker_icon26_truck_white_28dp)        // #27
                .add(R.drawable.ic_tracker_icon24_truck_white_28dp)        // #28
                .add(R.drawable.ic_tracker_icon24_truck_white_28dp)        // #29
                .add(R.drawable.ic_tracker_icon24_truck_white_28dp)        // #30
                .add(R.drawable.ic_tracker_icon30_dog_white_28dp)          // #31
                .add(R.drawable.ic_tracker_icon31_cat_white_28dp)          // #32
                .add(R.drawable.ic_tracker_icon32_person_white_28dp)       // #33
                .add(R.drawable.ic_tracker_icon33_other_white_28dp)        // #34
                .add(R.drawable.ic_tracker_icon34_girl_white_28dp)         // #35
                .add(R.drawable.ic_tracker_icon17_moto_white_28dp)         // #36
                .add(R.drawable.ic_tracker_icon36_backhoe_loader_white_28dp) // #37
                .add(R.drawable.ic_tracker_icon37_animal_white_28dp)       // #38
                .add(R.drawable.ic_tracker_icon38_woman_white_28dp)        // #39
                .add(R.drawable.ic_tracker_icon39_man_white_28dp)          // #40
                .add(R.drawable.ic_tracker_icon40_scooter_white_28dp)      // #41
                .add(R.drawable.ic_tracker_icon41_bee_white_28dp)          // #42
                .add(R.drawable.ic_tracker_icon42_carpark_white_28dp)      // #43
                .add(R.drawable.ic_tracker_icon43_antenna_white_28dp)      // #44
                .add(R.drawable.ic_tracker_icon44_health_white_28dp)       // #45
                .add(R.drawable.ic_tracker_icon45_home_appliance_white_28dp)    // #46
                .add(R.drawable.ic_tracker_icon46_keys_white_28dp)         // #47
                .add(R.drawable.ic_tracker_icon47_tv_white_28dp)           // #48
                .add(R.drawable.ic_tracker_icon48_phone_white_28dp)        // #49
                .build();

        final ImmutableMap.Builder<Integer, Integer> builder = ImmutableMap.builder();
        // Keys run from 0 to 48 for the 49 entries. ImmutableMap keeps this insertion order, which
        // getIconID relies on.
        for (int index = 0; index < icons.size(); index++) {
            builder.put(index, icons.get(index));
        }
        return builder.build();
    }

    private static final FluentIterable<Map.Entry<Integer, Integer>> TrackerIconsFluent
            = FluentIterable.from(TrackerIcons.TrackerIconsMap.entrySet());

    /**
     * Gets the icon Id used by the usage for the cats.
     * @return The icon Id used by the usage for the cats.
     */
    public static int getUsageCatIconID() {
        // A drawable listed more than once resolves to its lowest index, e.g. dog is 14 rather
        // than 30.
        return getIconID(R.drawable.ic_tracker_icon31_cat_white_28dp);
    }

    /**
     * Gets the icon Id used by the usage for the dogs.
     * @return The icon Id used by the usage for the dogs.
     */
    public static int getUsageDogIconID() {
        return getIconID(R.drawable.ic_tracker_icon30_dog_white_28dp);
    }

    /**
     * Gets the icon Id used by the usage for the persons.
     * @return The icon Id used by the usage for the persons.
     */
    public static int getUsagePersonIconID() {
        return getIconID(R.drawable.ic_tracker_icon32_person_white_28dp);
    }

    /**
     * Gets the icon Id used by the usage for the vehicles.
     * @return The icon Id used by the usage for the vehicles.
     */
    public static int getUsageVehicleIconID() {
        // Resolves to index 24, the first of the truck entries.
        return getIconID(R.drawable.ic_tracker_icon24_truck_white_28dp);
    }

    /**
     * Gets the icon Id used by the usage for the bikes.
     * @return The icon Id used by the usage for the bikes.
     */
    public static int getUsageBikeIconID() {
        return getIconID(R.drawable.ic_tracker_icon7_bike_white_28dp);
    }

    /**
     * Gets the icon Id used by the usage for other.
     * @return The icon Id used by the usage for other.
     */
    public static int getUsageOtherIconID() {
        // Resolves to index 0, not the second "other" entry at 33.
        return getIconID(R.drawable.ic_tracker_icon33_other_white_28dp);
    }

    /**
     * Gets the icon id associated to the usage mapping table.
     * @param id The icon id.
     * @return The drawable id.
     */
    public static int getIconRes(final int id) {
        // Unknown ids, including negative ones, fall back to the "other" drawable.
        return TrackerIconsMap.getOrDefault(id, R.drawable.ic_tracker_icon33_other_white_28dp);
    }

    /**
     * Gets the icon as drawable object.
     * @param context The context.
     * @param id The icon id for which the drawable should be returned.
     * @return The drawable.
     */
    public static Drawable getIcon(final Context context, final int id) {
        return UIUtils.getDrawable(context, getIconRes(id));
    }

    /**
     * Gets the icon as drawable object.
     * @param context The context.
     * @param id The icon id for which the drawable should be returned.
     * @param colorRes The color id resource for changing the icon color.
     * @return The drawable.
     */
    public static Drawable getIcon(final Context context, final int id, final int colorRes) {
        // Mutated so the tint does not spread to other drawables loaded from the same resource,
        // which share state.
        final Drawable mutate = getIcon(context, id).mutate();
        DrawableCompat.setTint(mutate, UIUtils.getColor(context, colorRes));
        return mutate;
    }

    /**
     * Gets the icon Id key from the provided icon Id drawable.
     * @param iconID The icon Id drawable for which we should get it Id.
     * @return The Id.
     */
    @SuppressWarnings("ConstantConditions")
    public static int getIconID(final int iconID) {
        final Optional<Map.Entry<Integer, Integer>> entry = TrackerIconsFluent.firstMatch(
                new Predicate<Map.Entry<Integer, Integer>>() {
            @Override
            public boolean apply(@Nullable Map.Entry<Integer, Integer> entry) {
                return entry != null
                        && entry.getValue() == iconID;
            }
        });

        // A drawable not in the table gives 0, which is also the id of the "other" icon.
        return entry.isPresent() ? entry.get().getKey() : 0;
    }
}
