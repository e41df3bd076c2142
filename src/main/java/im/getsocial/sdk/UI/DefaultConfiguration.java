/*
 * Fills the shared GetSocial configuration with default styling. It first sizes the preferred
 * window from the display metrics, then sets scale mode, aspect ratio, colors, dimensions and text
 * styles keyed by Property constants. Every setter runs between beginTransaction and
 * endTransaction. The window size is computed once, from the Context passed in.
 */
package im.getsocial.sdk.UI;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;

public class DefaultConfiguration {

    public static void load(Context context) {
        Configuration c = GetSocial.getInstance().getConfiguration();

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Utilities.Scaler scaler = new Utilities.Scaler(context);

        // Example: on a 1080x1920 display where scale(20f) is 60 and scale(600f) is 1800,
        // maxHeight is 1860 and maxWidth is min(1020, 1860, 1800) = 1020. In landscape
        // (1920x1080), maxHeight is 1020 and the width is capped by it to min(1860, 1020) = 1020.
        int maxHeight = displayMetrics.heightPixels - scaler.scale(20f);
        int maxWidth = Math.min(displayMetrics.widthPixels - scaler.scale(20f), maxHeight);
        maxWidth = Math.min(maxWidth, scaler.scale(600f));

        // Any new default must be placed before endTransaction to fall inside this bracket.
        c.beginTransaction();

        c.setPreferredWindowWidth(maxWidth);
        c.setPreferredWindowHeight(maxHeight);

        c.setScaleMode(GetSocial.SCALE_MODE_PIXEL_PERFECT);

        //Main
        c.setAspectRatio(Property.ACTIVITY_IMAGE_RATIO, 0.5625f);

        // Colors are 0xAARRGGBB ints: MODAL is black with alpha 0xCC, while the other values here
        // are opaque.
        c.setColor(Property.MODAL, 0xCC000000);
        c.setColor(Property.WINDOW, 0xFFEAEDF1);
        c.setColor(Property.HEADER, 0xFF2A3B45);
        c.setColor(Property.FLOAT, 0xFFCFD3D9);

        // HEADER receives a color above, a dimension here and a text style below; the setter used
        // decides which value the key holds.
        c.setDimension(Property.HEADER, 38f);
        c.setDimension(Property.CONTENT_MARGIN_TOP, 38f);

        c.setDimension(Property.TITLE_MARGIN_TOP, 0f);

        c.setColor(Property.INPUT_FIELD, 0xFFFFFFFF);
        // A fully transparent color, paired with a zero border size on the next line.
        c.setColor(Property.INPUT_FIELD_BORDER_COLOR, 0x00000000);
        c.setDimension(Property.INPUT_FIELD_BORDER_SIZE, 0f);
        c.setDimension(Property.INPUT_FIELD_RADIUS, 3f);

        c.setDimension(Property.DIVIDER, 1f);
        c.setColor(Property.DIVIDER, 0xFFCFD3D9);

        c.setDimension(Property.AVATAR_RADIUS, 3f);

        c.setColor(Property.LIST_ITEM_ODD, 0xFFFFFFFF);
        c.setColor(Property.LIST_ITEM_EVEN, 0xFFF6F6F6);
        c.setColor(Property.LIST_ITEM_READ, 0xFFFFFFFF);
        c.setColor(Property.LIST_ITEM_UNREAD, 0xFFD7E2F2);
        c.setColor(Property.HINT, 0xFFCFD3D9);
        c.setColor(Property.SEGMENT_NORMAL, 0xFF488EE7);
        c.setColor(Property.SEGMENT_SELECTED, 0xFF4180CF);
        c.setDimension(Property.SEGMENTED_CONTROL_RADIUS, 3f);

        //Texts
        c.setTextStyle(Property.HEADER, Typeface.DEFAULT, 26f, 0xFFFFFFFF);
        // Each text style takes a typeface, a size and an ARGB text color.
        c.setTextStyle(Property.CONTENT, Typeface.DEFAULT, 16f, 0xFF797E85);
        c.setTextStyle(Property.ENTITY_NAME, Typeface.DEFAULT_BOLD, 18f, 0xFF323945);
        c.setTextStyle(Property.TIMESTAMP, Typeface.DEFAULT, 14f, 0xFF9EA6B2);
        c.setTextStyle(Property.SEGMENT_NORMAL, Typeface.DEFAULT_BOLD, 15f, 0xFFFFFFFF);
        c.setTextStyle(Property.SEGMENT_SELECTED, Typeface.DEFAULT_BOLD, 15f, 0xFFFFFFFF);
        c.setTextStyle(Property.BADGE, Typeface.DEFAULT_BOLD, 10f, 0xFFFFFFFF);
        c.setTextStyle(Property.LINK, Typeface.DEFAULT, 16f, 0xFF488EE7);
        c.setTextStyle(Property.CALL_TO_ACTION, Typeface.DEFAULT_BOLD, 19f, 0xFFFFFFFF);
        c.setTextStyle(Property.ACTIVITY_CALL_TO_ACTION, Typeface.DEFAULT_BOLD, 14f, 0xFFFFFFFF);
        c.setTextStyle(Property.MY_CHAT_NORMAL, Typeface.DEFAULT, 16f, 0xFFFFFFFF);
        c.setTextStyle(Property.THEIR_CHAT_NORMAL, Typeface.DEFAULT, 16f, 0xFF797E85);
        c.setTextStyle(Property.PLACEHOLDER_TITLE, Typeface.DEFAULT_BOLD, 18f, 0xFF9EA6B2);
        c.setTextStyle(Property.PLACEHOLDER_CONTENT, Typeface.DEFAULT, 16f, 0xFF9EA6B2);
        c.setTextStyle(Property.OVERSCROLL, Typeface.DEFAULT, 12f, 0xFF9EA6B2);
        c.setTextStyle(Property.INPUT_FIELD, Typeface.DEFAULT, 16f, 0xFF797E85);

        c.endTransaction();
    }
}
