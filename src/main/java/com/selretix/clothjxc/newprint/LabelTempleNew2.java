/*
 * Builds fixed label layouts. A template holds a width, a height and an ordered list of print
 * items, and the static getDefault fills one of six preset layouts picked by number. Each item
 * gets a numeric type, a content_type and one filled parameter object: TextPrintPara for type 1,
 * BmpTextPrintPara for type 3 and QRPrintPara for type 5 in the presets here. getDefault makes
 * fresh objects on each call and hands its local list to the template through setPrintItemNew2s.
 * Whatever later reads getPrintItemNew2s therefore sees the items in the order they were added. No
 * state is shared between calls, and the template itself is a plain mutable holder.
 */
package com.selretix.clothjxc.newprint;

import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * Nothing here checks that item coordinates lie inside width and height. Fields keep Java defaults
 * (0, 0, null) until they are set, and that is exactly what getDefault returns for a number it
 * does not handle.
 */
public class LabelTempleNew2 {
    /**
     * Width as set by getDefault is 40 or 50. In each preset the widest bmpWidth is exactly width
     * × 8 (40 → 320, 50 → 400), so changing this value alone resizes no item.
     */
    int width;
    /**
     * Height as set by getDefault is 80, 70, 60, 40 or 30. Text item y values stay below height ×
     * 8 in each preset, e.g. 580 < 80 × 8 = 640 in preset 1 and 195 < 30 × 8 = 240 in preset 5.
     * Item coordinates are fixed numbers, so changing the height moves nothing.
     */
    int height;
    /**
     * Null until set. Its order is insertion order, not top-to-bottom order: preset 6 adds the
     * content 21 bitmap at y 106 before the content 31 bitmap at y 67.
     */
    ArrayList<PrintItemNew2> printItemNew2s;

    public int getWidth() {
        return width;
    }

    /**
     * No range check: zero or negative widths are stored as given.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Returns the stored list object itself, so adding or removing through the result changes this
     * template. It is null for a template that never received a list.
     */
    public ArrayList<PrintItemNew2> getPrintItemNew2s() {
        return printItemNew2s;
    }

    /**
     * Keeps the caller's reference rather than copying, which is why preset 6 can still add to its
     * local list after calling this and have those items appear in the template.
     */
    public void setPrintItemNew2s(ArrayList<PrintItemNew2> printItemNew2s) {
        this.printItemNew2s = printItemNew2s;
    }

    /**
     * Presets 1, 2 and 3 share width 40 and shrink in height from 80 to 70 to 60; 4 and 5 are 50
     * wide at heights 40 and 30; 6 is 40 × 30. Any other number, including 0 or a negative, skips
     * every branch and returns a template with width 0, height 0 and a null item list, so a caller
     * that iterates the list must check for null first. Each call builds new objects, so editing a
     * returned template never leaks into later calls.
     */
    public static LabelTempleNew2 getDefault(int labelNum){
        // Created before the branches so that the unknown-number path still returns a non-null
        // object.
        LabelTempleNew2 labelTemple = new LabelTempleNew2();
        // Preset 1, 40 × 80, has eight items: a centered size-48 bitmap (content 21), two prefixed
        // text rows (27, 26), a centered size-40 bitmap (25), two more prefixed text rows (29,
        // 28), then a QR item and a plain text item that share content_type 23.
        if(labelNum==1){
            labelTemple.setWidth(40);
            labelTemple.setHeight(80);
            // Filled by the brace blocks below and attached at the end of the branch. Each block
            // scopes its own item variables, so the same local names can be declared again in the
            // next block.
            ArrayList<PrintItemNew2> printItemNew2s = new ArrayList<>();
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                // Bitmap is 54 high for size 48, and text_y is set to that same 48. The size-40
                // bitmap further down follows the same pattern with a height of 44 and a text_y of
                // 40.
                bmpTextPrintPara.setBmpHeight(54);
                bmpTextPrintPara.setBmpWidth(320);
                // In every centered bitmap item of these presets, text_x is 100 and maxLineWidth
                // equals bmpWidth (here 320). Left-aligned items use a small text_x of 16, 32, 37
                // or 40 instead; keep that pairing when adding a centered item.
                bmpTextPrintPara.setText_x(100);
                bmpTextPrintPara.setText_y(48);
                bmpTextPrintPara.setX_pos(0);
                // x_pos 0 with bmpWidth 320 spans the full 40-wide template at the × 8 ratio.
                // Every bitmap item in all six presets starts at x 0 and uses letter and line
                // spacing 0.
                bmpTextPrintPara.setY_pos(70);
                bmpTextPrintPara.setSize(48);
                bmpTextPrintPara.setWithPrefix(false);
                bmpTextPrintPara.setWithPostfix(false);
                // Both the bold flag and Typeface.DEFAULT_BOLD are set here. The content 25 bitmap
                // below pairs bold true with plain Typeface.DEFAULT, so the two settings are
                // separate inputs and must be edited separately.
                bmpTextPrintPara.setBold(true);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(true);
                bmpTextPrintPara.setMaxLineWidth(320);
                // In every item here the type number matches the one parameter object that is
                // filled: 1 with TextPrintPara, 3 with BmpTextPrintPara and 5 with QRPrintPara.
                // The other parameter objects stay unset, so change the type and the filled object
                // together.
                printItemNew2.setType(3);
                // Every preset holds exactly one type 5 item and one type 1 item with content_type
                // 23, so the same content_type reaches both a QR item and a text item.
                printItemNew2.setContent_type(21);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                // Text rows in presets 1–3 are centered from x 80 with prefix on. The content 23
                // text near the bottom instead starts at x 90, left-aligned and without prefix,
                // matching the QR item's x of 90.
                textPrintPara.setX_pos(80);
                textPrintPara.setY_pos(152);
                // All text items in all six presets use the font string "TSS24.BF2", scale 1 × 1,
                // rotation 0 and bold false. They differ only in position, alignment, prefix and
                // content_type.
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setAlignCenter(true);
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setWithPrefix(true);
                // withPostfix is false on every item in every preset; only withPrefix varies.
                textPrintPara.setWithPostfix(false);
                textPrintPara.setBold(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(27);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                textPrintPara.setX_pos(80);
                // Placed 30 below the previous text row at 152. The adjacent text rows in presets
                // 1 and 2 keep that 30 spacing (152 → 182, 110 → 140).
                textPrintPara.setY_pos(182);
                textPrintPara.setAlignCenter(true);
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setWithPrefix(true);
                textPrintPara.setWithPostfix(false);
                textPrintPara.setBold(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(26);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                // A smaller second bitmap: size 40 in a 44-high bitmap at y 226, which is 44 below
                // the text row at 182.
                bmpTextPrintPara.setBmpHeight(44);
                bmpTextPrintPara.setBmpWidth(320);
                bmpTextPrintPara.setText_x(100);
                bmpTextPrintPara.setText_y(40);
                bmpTextPrintPara.setX_pos(0);
                bmpTextPrintPara.setY_pos(226);
                bmpTextPrintPara.setSize(40);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(true);
                bmpTextPrintPara.setMaxLineWidth(320);
                bmpTextPrintPara.setWithPrefix(false);
                bmpTextPrintPara.setWithPostfix(false);
                bmpTextPrintPara.setBold(true);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(25);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                textPrintPara.setX_pos(80);
                // This pair of text rows sits 70 apart (310, 380), wider than the 30 spacing of
                // the first pair.
                textPrintPara.setY_pos(310);
                textPrintPara.setAlignCenter(true);
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setWithPrefix(true);
                textPrintPara.setWithPostfix(false);
                textPrintPara.setBold(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(29);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                textPrintPara.setX_pos(80);
                textPrintPara.setY_pos(380);
                textPrintPara.setAlignCenter(true);
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setWithPrefix(true);
                textPrintPara.setWithPostfix(false);
                textPrintPara.setBold(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(28);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                textPrintPara.setX_pos(90);
                // Added before the QR item, though its y is 130 greater (580 vs 450). Both start
                // at x 90 and carry content_type 23.
                textPrintPara.setY_pos(580);
                textPrintPara.setAlignCenter(false);
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setWithPrefix(false);
                textPrintPara.setWithPostfix(false);
                textPrintPara.setBold(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(23);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.QRPrintPara qrPrintPara = new PrintItemNew2.QRPrintPara();
                qrPrintPara.setX_pos(90);
                qrPrintPara.setY_pos(450);
                // Every QR item in the presets uses error level "M", rotation 0 and bold false.
                // Cell width is 5 everywhere except preset 6, which uses 4.
                qrPrintPara.setBARCODE_ERROR_LEVEL("M");
                qrPrintPara.setCellWidth(5);
                qrPrintPara.setRotation(0);
                qrPrintPara.setWithPrefix(false);
                qrPrintPara.setWithPostfix(false);
                qrPrintPara.setBold(false);
                printItemNew2.setType(5);
                printItemNew2.setContent_type(23);
                printItemNew2.setQrPrintPara(qrPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            // Attaches the filled list. Because the setter keeps the reference, later adds to this
            // same list would also reach the template.
            labelTemple.setPrintItemNew2s(printItemNew2s);
        }else if(labelNum==2){
            labelTemple.setWidth(40);
            labelTemple.setHeight(70);
            ArrayList<PrintItemNew2> printItemNew2s = new ArrayList<>();
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(54);
                bmpTextPrintPara.setBmpWidth(320);
                bmpTextPrintPara.setText_x(100);
                bmpTextPrintPara.setText_y(48);
                bmpTextPrintPara.setX_pos(0);
                // The top bitmap starts at y 30 instead of preset 1's 70. All its other settings
                // match preset 1.
                bmpTextPrintPara.setY_pos(30);
                bmpTextPrintPara.setSize(48);
                bmpTextPrintPara.setWithPostfix(false);
                bmpTextPrintPara.setWithPrefix(false);
                bmpTextPrintPara.setBold(true);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(true);
                bmpTextPrintPara.setMaxLineWidth(320);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(21);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                textPrintPara.setX_pos(80);
                textPrintPara.setY_pos(110);
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setAlignCenter(true);
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setWithPostfix(false);
                textPrintPara.setWithPrefix(true);
                textPrintPara.setBold(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(27);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                textPrintPara.setX_pos(80);
                // Keeps the 30 spacing from the row above (110 → 140).
                textPrintPara.setY_pos(140);
                textPrintPara.setAlignCenter(true);
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setWithPostfix(false);
                textPrintPara.setWithPrefix(true);
                textPrintPara.setBold(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(26);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(44);
                bmpTextPrintPara.setBmpWidth(320);
                bmpTextPrintPara.setText_x(100);
                bmpTextPrintPara.setText_y(40);
                bmpTextPrintPara.setX_pos(0);
                // Placed at 176, which is 36 below the text row at 140, against a gap of 44 in
                // preset 1.
                bmpTextPrintPara.setY_pos(176);
                bmpTextPrintPara.setSize(40);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(true);
                bmpTextPrintPara.setMaxLineWidth(320);
                bmpTextPrintPara.setWithPostfix(false);
                bmpTextPrintPara.setWithPrefix(false);
                bmpTextPrintPara.setBold(true);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(25);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                textPrintPara.setX_pos(80);
                // Rows at 250 and 320 keep the 70 spacing of preset 1's 310 and 380.
                textPrintPara.setY_pos(250);
                textPrintPara.setAlignCenter(true);
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setWithPostfix(false);
                textPrintPara.setWithPrefix(true);
                textPrintPara.setBold(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(29);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                textPrintPara.setX_pos(80);
                textPrintPara.setY_pos(320);
                textPrintPara.setAlignCenter(true);
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setWithPostfix(false);
                textPrintPara.setWithPrefix(true);
                textPrintPara.setBold(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(28);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                textPrintPara.setX_pos(90);
                // 520 = QR y 390 + 130, the same offset as in preset 1.
                textPrintPara.setY_pos(520);
                textPrintPara.setAlignCenter(false);
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setWithPostfix(false);
                textPrintPara.setWithPrefix(false);
                textPrintPara.setBold(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(23);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.QRPrintPara qrPrintPara = new PrintItemNew2.QRPrintPara();
                qrPrintPara.setX_pos(90);
                // QR at y 390, 70 below the last text row at 320, as in preset 1 (380 → 450).
                qrPrintPara.setY_pos(390);
                qrPrintPara.setBARCODE_ERROR_LEVEL("M");
                qrPrintPara.setCellWidth(5);
                qrPrintPara.setRotation(0);
                qrPrintPara.setWithPostfix(false);
                qrPrintPara.setWithPrefix(false);
                qrPrintPara.setBold(false);
                printItemNew2.setType(5);
                printItemNew2.setContent_type(23);
                printItemNew2.setQrPrintPara(qrPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            labelTemple.setPrintItemNew2s(printItemNew2s);
        }else if(labelNum==3){
            labelTemple.setWidth(40);
            labelTemple.setHeight(60);
            ArrayList<PrintItemNew2> printItemNew2s = new ArrayList<>();
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(54);
                bmpTextPrintPara.setBmpWidth(320);
                bmpTextPrintPara.setText_x(100);
                bmpTextPrintPara.setText_y(48);
                bmpTextPrintPara.setX_pos(0);
                // Same top bitmap as preset 2, also at y 30.
                bmpTextPrintPara.setY_pos(30);
                bmpTextPrintPara.setSize(48);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(true);
                bmpTextPrintPara.setMaxLineWidth(320);
                bmpTextPrintPara.setWithPostfix(false);
                bmpTextPrintPara.setWithPrefix(false);
                bmpTextPrintPara.setBold(true);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(21);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(44);
                bmpTextPrintPara.setBmpWidth(320);
                bmpTextPrintPara.setText_x(100);
                bmpTextPrintPara.setText_y(40);
                bmpTextPrintPara.setX_pos(0);
                // y 110 is 80 below the top bitmap's 30, the same step preset 2 takes from 30 to
                // its first text row at 110.
                bmpTextPrintPara.setY_pos(110);
                bmpTextPrintPara.setSize(40);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(true);
                bmpTextPrintPara.setMaxLineWidth(320);
                bmpTextPrintPara.setWithPostfix(false);
                bmpTextPrintPara.setWithPrefix(false);
                bmpTextPrintPara.setBold(true);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(25);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                textPrintPara.setX_pos(80);
                // Text rows at 180 and 250, again 70 apart.
                textPrintPara.setY_pos(180);
                textPrintPara.setAlignCenter(true);
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setWithPostfix(false);
                textPrintPara.setWithPrefix(true);
                textPrintPara.setBold(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(29);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                textPrintPara.setX_pos(80);
                textPrintPara.setY_pos(250);
                textPrintPara.setAlignCenter(true);
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setWithPostfix(false);
                textPrintPara.setWithPrefix(true);
                textPrintPara.setBold(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(28);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                textPrintPara.setX_pos(90);
                // Placed at 450, 120 below the QR item at 330, where presets 1 and 2 use 130. 450
                // stays below 60 × 8 = 480.
                textPrintPara.setY_pos(450);
                textPrintPara.setAlignCenter(false);
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setWithPostfix(false);
                textPrintPara.setWithPrefix(false);
                textPrintPara.setBold(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(23);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.QRPrintPara qrPrintPara = new PrintItemNew2.QRPrintPara();
                qrPrintPara.setX_pos(90);
                // QR at 330, 80 below the last text row at 250.
                qrPrintPara.setY_pos(330);
                qrPrintPara.setBARCODE_ERROR_LEVEL("M");
                qrPrintPara.setCellWidth(5);
                qrPrintPara.setRotation(0);
                qrPrintPara.setWithPostfix(false);
                qrPrintPara.setWithPrefix(false);
                qrPrintPara.setBold(false);
                printItemNew2.setType(5);
                printItemNew2.setContent_type(23);
                printItemNew2.setQrPrintPara(qrPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            labelTemple.setPrintItemNew2s(printItemNew2s);
        }else if(labelNum==4){
            labelTemple.setWidth(50);
            labelTemple.setHeight(40);
            ArrayList<PrintItemNew2> printItemNew2s = new ArrayList<>();
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                // Top centered bitmap: size 50, text_y 53, 58 high and 400 wide, the full 50 × 8
                // width. Content 30 appears only here and in preset 6.
                bmpTextPrintPara.setBmpHeight(58);
                bmpTextPrintPara.setBmpWidth(400);
                bmpTextPrintPara.setText_x(100);
                bmpTextPrintPara.setText_y(53);
                bmpTextPrintPara.setX_pos(0);
                bmpTextPrintPara.setY_pos(20);
                bmpTextPrintPara.setSize(50);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(true);
                bmpTextPrintPara.setMaxLineWidth(400);
                bmpTextPrintPara.setWithPrefix(false);
                bmpTextPrintPara.setWithPostfix(false);
                bmpTextPrintPara.setBold(true);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(30);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(36);
                // 380 wide with maxLineWidth 300. The next two rows are 300 wide with maxLineWidth
                // 260, and 260 is less than the QR item's x of 270.
                bmpTextPrintPara.setBmpWidth(380);
                bmpTextPrintPara.setText_x(16);
                bmpTextPrintPara.setText_y(30);
                bmpTextPrintPara.setX_pos(0);
                // Rows at 98, 148, 198 and 248 step by 50, and each is 36 high.
                bmpTextPrintPara.setY_pos(98);
                bmpTextPrintPara.setSize(30);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(false);
                bmpTextPrintPara.setMaxLineWidth(300);
                bmpTextPrintPara.setBold(true);
                // Left-aligned rows with prefix on start their text at text_x 16.
                bmpTextPrintPara.setWithPrefix(true);
                bmpTextPrintPara.setWithPostfix(false);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(31);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(36);
                bmpTextPrintPara.setBmpWidth(300);
                bmpTextPrintPara.setText_x(16);
                bmpTextPrintPara.setText_y(30);
                bmpTextPrintPara.setX_pos(0);
                bmpTextPrintPara.setY_pos(148);
                bmpTextPrintPara.setSize(30);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(false);
                bmpTextPrintPara.setMaxLineWidth(260);
                bmpTextPrintPara.setBold(true);
                bmpTextPrintPara.setWithPrefix(true);
                bmpTextPrintPara.setWithPostfix(false);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(21);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(36);
                bmpTextPrintPara.setBmpWidth(300);
                bmpTextPrintPara.setText_x(16);
                bmpTextPrintPara.setText_y(30);
                bmpTextPrintPara.setX_pos(0);
                bmpTextPrintPara.setY_pos(198);
                bmpTextPrintPara.setSize(30);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(false);
                bmpTextPrintPara.setMaxLineWidth(260);
                bmpTextPrintPara.setBold(true);
                bmpTextPrintPara.setWithPrefix(true);
                bmpTextPrintPara.setWithPostfix(false);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(26);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(36);
                bmpTextPrintPara.setBmpWidth(400);
                bmpTextPrintPara.setText_x(37);
                bmpTextPrintPara.setText_y(40);
                bmpTextPrintPara.setX_pos(0);
                bmpTextPrintPara.setY_pos(248);
                // Unlike the size-30 prefixed rows above, this last bitmap row uses size 48,
                // text_x 37 and no prefix.
                bmpTextPrintPara.setSize(48);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(false);
                bmpTextPrintPara.setMaxLineWidth(400);
                bmpTextPrintPara.setBold(true);
                bmpTextPrintPara.setWithPrefix(false);
                bmpTextPrintPara.setWithPostfix(false);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(25);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.QRPrintPara qrPrintPara = new PrintItemNew2.QRPrintPara();
                // QR at (270, 151) with prefix on. Presets 4–6 set prefix true on the QR item,
                // while presets 1–3 set it false.
                qrPrintPara.setX_pos(270);
                qrPrintPara.setY_pos(151);
                qrPrintPara.setBARCODE_ERROR_LEVEL("M");
                qrPrintPara.setCellWidth(5);
                qrPrintPara.setRotation(0);
                qrPrintPara.setBold(false);
                qrPrintPara.setWithPrefix(true);
                qrPrintPara.setWithPostfix(false);
                printItemNew2.setType(5);
                printItemNew2.setContent_type(23);
                printItemNew2.setQrPrintPara(qrPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                // Text at (258, 265): 12 left of the QR's x and 114 below its y, with the same
                // content_type 23.
                textPrintPara.setX_pos(258);
                textPrintPara.setY_pos(265);
                textPrintPara.setAlignCenter(false);
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setBold(false);
                textPrintPara.setWithPrefix(false);
                textPrintPara.setWithPostfix(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(23);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            labelTemple.setPrintItemNew2s(printItemNew2s);
        }else if(labelNum==5){
            labelTemple.setWidth(50);
            labelTemple.setHeight(30);
            ArrayList<PrintItemNew2> printItemNew2s = new ArrayList<>();
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(36);
                bmpTextPrintPara.setBmpWidth(380);
                bmpTextPrintPara.setText_x(16);
                bmpTextPrintPara.setText_y(30);
                bmpTextPrintPara.setX_pos(0);
                // Rows are spaced 46, 48 and then 38 apart (30 → 76 → 124 → 162), closer than
                // preset 4's steady 50.
                bmpTextPrintPara.setY_pos(30);
                bmpTextPrintPara.setSize(30);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(false);
                bmpTextPrintPara.setMaxLineWidth(300);
                bmpTextPrintPara.setBold(true);
                bmpTextPrintPara.setWithPrefix(true);
                bmpTextPrintPara.setWithPostfix(false);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(31);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(36);
                bmpTextPrintPara.setBmpWidth(300);
                bmpTextPrintPara.setText_x(16);
                bmpTextPrintPara.setText_y(30);
                bmpTextPrintPara.setX_pos(0);
                bmpTextPrintPara.setY_pos(76);
                bmpTextPrintPara.setSize(30);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(false);
                bmpTextPrintPara.setMaxLineWidth(260);
                bmpTextPrintPara.setBold(true);
                bmpTextPrintPara.setWithPrefix(true);
                bmpTextPrintPara.setWithPostfix(false);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(21);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(36);
                bmpTextPrintPara.setBmpWidth(300);
                bmpTextPrintPara.setText_x(16);
                bmpTextPrintPara.setText_y(30);
                bmpTextPrintPara.setX_pos(0);
                bmpTextPrintPara.setY_pos(124);
                bmpTextPrintPara.setSize(30);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(false);
                bmpTextPrintPara.setMaxLineWidth(260);
                bmpTextPrintPara.setBold(true);
                bmpTextPrintPara.setWithPrefix(true);
                bmpTextPrintPara.setWithPostfix(false);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(26);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(36);
                bmpTextPrintPara.setBmpWidth(400);
                // The last row uses text_x 40 and text_y 50, where preset 4's matching row uses 37
                // and 40.
                bmpTextPrintPara.setText_x(40);
                bmpTextPrintPara.setText_y(50);
                bmpTextPrintPara.setX_pos(0);
                bmpTextPrintPara.setY_pos(162);
                bmpTextPrintPara.setSize(48);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(false);
                bmpTextPrintPara.setMaxLineWidth(400);
                bmpTextPrintPara.setBold(true);
                bmpTextPrintPara.setWithPrefix(false);
                bmpTextPrintPara.setWithPostfix(false);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(25);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.QRPrintPara qrPrintPara = new PrintItemNew2.QRPrintPara();
                // With the top bitmap gone, the QR item sits at y 84 instead of preset 4's 151.
                qrPrintPara.setX_pos(270);
                qrPrintPara.setY_pos(84);
                qrPrintPara.setBARCODE_ERROR_LEVEL("M");
                qrPrintPara.setCellWidth(5);
                qrPrintPara.setRotation(0);
                qrPrintPara.setBold(false);
                qrPrintPara.setWithPrefix(true);
                qrPrintPara.setWithPostfix(false);
                printItemNew2.setType(5);
                printItemNew2.setContent_type(23);
                printItemNew2.setQrPrintPara(qrPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                textPrintPara.setX_pos(260);
                // Text at (260, 195): 10 left of the QR's x and 111 below its y.
                textPrintPara.setY_pos(195);
                textPrintPara.setAlignCenter(false);
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setBold(false);
                textPrintPara.setWithPrefix(false);
                textPrintPara.setWithPostfix(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(23);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            labelTemple.setPrintItemNew2s(printItemNew2s);
        }else if(labelNum==6){
            labelTemple.setWidth(40);
            labelTemple.setHeight(30);
            ArrayList<PrintItemNew2> printItemNew2s = new ArrayList<>();
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(42);
                bmpTextPrintPara.setBmpWidth(320);
                bmpTextPrintPara.setText_x(100);
                bmpTextPrintPara.setText_y(40);
                bmpTextPrintPara.setX_pos(0);
                // The top bitmap sits at y 12: 42 high, size 36, text_y 40.
                bmpTextPrintPara.setY_pos(12);
                bmpTextPrintPara.setSize(36);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(true);
                bmpTextPrintPara.setMaxLineWidth(320);
                bmpTextPrintPara.setWithPrefix(false);
                bmpTextPrintPara.setWithPostfix(false);
                bmpTextPrintPara.setBold(true);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(30);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(36);
                // 208 wide where the other rows are 320; 208 is less than the QR item's x of 214
                // set further down.
                bmpTextPrintPara.setBmpWidth(208);
                bmpTextPrintPara.setText_x(16);
                bmpTextPrintPara.setText_y(30);
                bmpTextPrintPara.setX_pos(0);
                // This content 21 row is at y 106, below the content 31 row at y 67 that is added
                // after it, so list order differs from vertical order here.
                bmpTextPrintPara.setY_pos(106);
                bmpTextPrintPara.setSize(24);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(false);
                bmpTextPrintPara.setMaxLineWidth(320);
                bmpTextPrintPara.setBold(false);
                bmpTextPrintPara.setWithPrefix(true);
                bmpTextPrintPara.setWithPostfix(false);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(21);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(36);
                bmpTextPrintPara.setBmpWidth(320);
                bmpTextPrintPara.setText_x(16);
                bmpTextPrintPara.setText_y(30);
                bmpTextPrintPara.setX_pos(0);
                // The three size-24 rows sit at 67, 106 and 145, 39 apart.
                bmpTextPrintPara.setY_pos(67);
                bmpTextPrintPara.setSize(24);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(false);
                bmpTextPrintPara.setMaxLineWidth(320);
                bmpTextPrintPara.setBold(false);
                bmpTextPrintPara.setWithPrefix(true);
                bmpTextPrintPara.setWithPostfix(false);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(31);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(36);
                bmpTextPrintPara.setBmpWidth(320);
                bmpTextPrintPara.setText_x(16);
                bmpTextPrintPara.setText_y(30);
                bmpTextPrintPara.setX_pos(0);
                bmpTextPrintPara.setY_pos(145);
                bmpTextPrintPara.setSize(24);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(false);
                bmpTextPrintPara.setMaxLineWidth(260);
                bmpTextPrintPara.setBold(false);
                bmpTextPrintPara.setWithPrefix(true);
                bmpTextPrintPara.setWithPostfix(false);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(26);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = new PrintItemNew2.BmpTextPrintPara();
                bmpTextPrintPara.setBmpHeight(36);
                bmpTextPrintPara.setBmpWidth(320);
                // Bottom row: text_x 32, size 36, bold, no prefix, at y 190.
                bmpTextPrintPara.setText_x(32);
                bmpTextPrintPara.setText_y(30);
                bmpTextPrintPara.setX_pos(0);
                bmpTextPrintPara.setY_pos(190);
                bmpTextPrintPara.setSize(36);
                bmpTextPrintPara.setTypeface(Typeface.DEFAULT_BOLD);
                bmpTextPrintPara.setLetterSpace(0);
                bmpTextPrintPara.setLineSpace(0);
                bmpTextPrintPara.setAlignCenter(false);
                bmpTextPrintPara.setMaxLineWidth(320);
                bmpTextPrintPara.setBold(true);
                bmpTextPrintPara.setWithPrefix(false);
                bmpTextPrintPara.setWithPostfix(false);
                printItemNew2.setType(3);
                printItemNew2.setContent_type(25);
                printItemNew2.setBmpTextPrintPara(bmpTextPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            // The list is attached here while the QR and text items below are still to come. They
            // reach the template because setPrintItemNew2s kept this same list object; assigning a
            // new list to the local variable after this line would leave them out.
            labelTemple.setPrintItemNew2s(printItemNew2s);
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.QRPrintPara qrPrintPara = new PrintItemNew2.QRPrintPara();
                qrPrintPara.setX_pos(214);
                qrPrintPara.setY_pos(112);
                qrPrintPara.setBARCODE_ERROR_LEVEL("M");
                // Cell width 4, the only QR item not using 5, placed at (214, 112).
                qrPrintPara.setCellWidth(4);
                qrPrintPara.setRotation(0);
                qrPrintPara.setBold(false);
                qrPrintPara.setWithPrefix(true);
                qrPrintPara.setWithPostfix(false);
                printItemNew2.setType(5);
                printItemNew2.setContent_type(23);
                printItemNew2.setQrPrintPara(qrPrintPara);
                printItemNew2s.add(printItemNew2);
            }
            {
                PrintItemNew2 printItemNew2 = new PrintItemNew2();
                PrintItemNew2.TextPrintPara textPrintPara = new PrintItemNew2.TextPrintPara();
                // Text at (186, 200): 28 left of the QR's x and 88 below its y.
                textPrintPara.setX_pos(186);
                textPrintPara.setY_pos(200);
                textPrintPara.setAlignCenter(false);
                textPrintPara.setFontType("TSS24.BF2");
                textPrintPara.setxScale(1);
                textPrintPara.setyScale(1);
                textPrintPara.setRotation(0);
                textPrintPara.setBold(false);
                textPrintPara.setWithPrefix(false);
                textPrintPara.setWithPostfix(false);
                printItemNew2.setType(1);
                printItemNew2.setContent_type(23);
                printItemNew2.setTextPrintPara(textPrintPara);
                printItemNew2s.add(printItemNew2);
            }
        }
        // Reached from every branch and for unknown numbers, so the returned template is never
        // null, though its list can be.
        return labelTemple;
    }


    @Override
    public String toString() {
        // Concatenation calls ArrayList.toString, which calls each PrintItemNew2's toString in
        // list order. A null list prints as "null" rather than throwing.
        return "LabelTempleNew2{" +
                "width=" + width +
                ", height=" + height +
                ", printItemNew2s=" + printItemNew2s +
                '}';
    }
}
