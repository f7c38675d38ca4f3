/*
 * Builds ESC/POS-style printer command streams: each public method encodes one printer operation
 * as a byte array and hands it to the inherited addData, so the order of calls is the order of
 * bytes. Multi-byte numbers are split low byte first by casting and shifting, and most other
 * arguments are sent as a single byte with no range check. Two fields track state on the client
 * side: isPageMode lets the assert helpers drop page-mode or standard-mode commands sent in the
 * wrong mode, and isKanjiMode stops repeated kanji-mode switches. Text, QR and barcode content is
 * encoded as GB18030, and bitmaps are padded to multiples of 8 through BitmapHelper before their
 * bytes are added.
 */
package com.prideza.sdk2.command;

import android.graphics.Bitmap;

import com.prideza.fimage.FImage;
import com.prideza.sdk2.BitmapHelper;
import com.prideza.sdk2.Logger;

import java.nio.charset.Charset;

/**
 * State lives in two flags that only this object changes. initPrinter clears the page-mode flag,
 * while the kanji flag keeps whatever value it last had.
 */
public class Esc extends Cmd {
    /**
     * Tag passed to Logger.log when one of the mode checks rejects a command.
     */
    private static final String TAG = "";

    private static final byte NUL = 0x00;
    private static final byte LF = 0x0A; // \n
    /**
     * Prefix byte of the real-time commands built by getPrinterStatusRT, setOpenCashDrawerRT and
     * the no-argument getPrinterStatus.
     */
    private static final byte RT = 0x10;
    private static final byte ESC = 0x1B;
    private static final byte FS = 0x1C;
    private static final byte GS = 0x1D;

    /**
     * Set by setEnterPageMode and cleared by printAndExitPageMode and initPrinter. It reflects
     * only the commands sent through these methods, not what the printer reports.
     */
    private boolean isPageMode = false; // 是否处于页面模式
    /**
     * Starts true, so the first setTextFont(TEXT_FONT_KANJI) call sends no bytes. Only
     * setTextFontKanji changes this flag.
     */
    private boolean isKanjiMode = true; // 是否处于汉字模式

    /**
     * 字符串转字节流的默认字符集
     */
    private static final Charset DEFAULT_CHARSET = Charset.forName("GB18030");

    /**
     * 添加指令：打印换行
     */
    public void print() {
        // Adds a single LF byte, which ends the line of text built up by earlier addText calls.
        addData(LF);
    }

    /**
     * 添加指令：打印字符串
     *
     * @param string 待打印的字符串
     */
    public void addText(final String string) {
        // Adds no line break. Call print() or one of the feed methods so the text is printed.
        addData(string.getBytes(DEFAULT_CHARSET));
    }

    /**
     * 各种对齐方式
     */
    public @interface Align {
    }

    /**
     * These values are sent unchanged as the single parameter byte of setAlign.
     */
    public static final int ALIGN_LEFT = 0x0;
    public static final int ALIGN_CENTER = 0x01;
    public static final int ALIGN_RIGHT = 0x02;

    /**
     * 添加指令：设置对齐方式（仅标准模式）
     *
     * @param align 设置对齐的方式 {@link Align}
     */
    public void setAlign(@Align final int align) {
        // In page mode the command is logged and dropped, so no bytes are added.
        if (!assertStandardMode()) return;

        addData(new byte[]{ESC, (byte) 'a', (byte) align});
    }

    /**
     * 设置字符间距
     *
     * @param distance 字间距的宽度值，0-255
     */
    public void setTextLetterSpace(final int distance) {
        addData(new byte[]{ESC, (byte) ' ', (byte) distance});
    }

    /**
     * 添加指令：打印缓冲区内容并走纸指定行数
     */
    public void printAndFeedLines(final int lines) {
        addData(new byte[]{ESC, (byte) 'd', (byte) lines});
    }

    /**
     * 添加指令：打印缓冲区内容并反向走纸指定行数
     */
    public void printAndFeedBackLines(final int lines) {
        addData(new byte[]{ESC, (byte) 'e', (byte) lines});
    }

    /**
     * 添加指令：打印缓冲区内容并走纸指定单位
     *
     * @param units 走纸的距离 0-255
     */
    public void printAndFeedUnits(final int units) {
        addData(new byte[]{ESC, (byte) 'J', (byte) units});
    }

    /**
     * 添加指令：打印缓冲区内容并反向走纸指定单位
     *
     * @param units 反向走纸的距离 0-255
     */
    public void printAndFeedBackUnits(final int units) {
        addData(new byte[]{ESC, (byte) 'K', (byte) units});
    }

    /**
     * 添加指令：设置默认行间距
     */
    public void setDefaultLineSpace() {
        addData(new byte[]{ESC, (byte) '2'});
    }

    /**
     * 添加指令：设置行间距
     */
    public void setLineSpace(final int distance) {
        addData(new byte[]{ESC, (byte) '3', (byte) distance});
    }

    /**
     * 页面模式下的打印方向
     */
    public @interface PrintDirection {
    }

    /**
     * Raw parameter values for setPrintDirectionInPageMode, which takes a plain int and sends it
     * as one byte.
     */
    public static final int PRINT_DIRECTION_LEFT_TO_RIGHT = 0x00;
    public static final int PRINT_DIRECTION_BOTTOM_TO_TOP = 0x01;
    public static final int PRINT_DIRECTION_RIGHT_TO_LEFT = 0x02;
    public static final int PRINT_DIRECTION_TOP_TO_BOTTOM = 0x03;

    /**
     * 添加指令：移动到下一Tab的位置
     */
    public void moveCursorToNextTab() {
        addData((byte) '\t');
    }

    /**
     * 设置水平Tab位置
     *
     * @param distances Tab位置列表
     */
    public void setTabPositions(final byte... distances) {
        // A null or empty list returns before any bytes are added, so no half-built ESC D command
        // is left in the stream.
        if (distances == null || distances.length <= 0) return;

        addData(new byte[]{ESC, (byte) 'D'});
        addData(distances);
        // The NUL byte ends the variable-length list of tab positions.
        addData(NUL);
    }

    /**
     * 添加指令：移动打印位置到指定的绝对位置
     *
     * @param distance 从行首到打印位置的距离
     */
    public void moveCursorTo(final int distance) {
        // The distance is sent low byte first. For example, 300 (0x012C) becomes 0x2C then 0x01,
        // and bits above 16 are lost.
        addData(new byte[]{ESC, (byte) '$', (byte)
                distance, (byte) (distance >> 8)});
    }

    /**
     * These are bit flags that can be combined. For example, TEXT_BOLD | TEXT_UNDERLINE gives
     * 0x88, which setTextStyle sends as one byte.
     */
    public static final int TEXT_BOLD = 0x08;
    public static final int TEXT_TWICE_HEIGHT = 0x10;
    public static final int TEXT_TWICE_WIDTH = 0x20;
    public static final int TEXT_STRICKOUT = 0x40;
    public static final int TEXT_UNDERLINE = 0x80;

    /**
     * 添加指令：设置不同文字样式
     *
     * @param Styles 样式的组合值，每个位代表不同的样式，置1为有效。按位或的方式组合 <br>
     *               BIT3:加粗 {@link #TEXT_BOLD} <br>
     *               BIT4:倍高 {@link #TEXT_TWICE_HEIGHT} <br>
     *               BIT5:倍宽 {@link #TEXT_TWICE_WIDTH} <br>
     *               BIT6:删除线 {@link #TEXT_STRICKOUT} <br>
     *               BIT7:下划线 {@link #TEXT_UNDERLINE}
     */
    public void setTextStyle(final int Styles) {
        addData(new byte[]{ESC, (byte) '!', (byte) Styles});
    }

    /**
     * 添加指令：设置字符是否加粗
     *
     * @param enable 是否加粗
     */
    public void setTextBold(final boolean enable) {
        // booleanInt turns the flag into 1 or 0 for the parameter byte.
        addData(new byte[]{ESC, (byte) 'E', (byte) booleanInt(enable)});
    }

    /**
     * 字体类型
     */
    public @interface TextFont {
    }

    /**
     * 24点高字体
     */
    public static final int TEXT_FONT_24_PX = 0x00;

    /**
     * 17点高字体
     */
    public static final int TEXT_FONT_17_PX = 0x01;

    /**
     * 汉字字体
     */
    public static final int TEXT_FONT_KANJI = 0x64;

    /**
     * 设置字体
     *
     * @param font 字体 {@link TextFont}
     */
    public void setTextFont(@TextFont final int font) {
        // Choosing the kanji font only switches kanji mode and sends no ESC M. Any other value
        // leaves kanji mode first, if the flag says it is on, and then selects the font.
        if (font == TEXT_FONT_KANJI) {
            // 选择汉字字体时进入汉字模式，其它字体时退出汉字模式
            setTextFontKanji(true);
        } else {
            setTextFontKanji(false);
            addData(new byte[]{ESC, (byte) 'M', (byte) font});
        }
    }

    /**
     * 添加指令：设置文字宽度和高度的放大倍数
     *
     * @param widthMultiply  宽度放大倍数 0-7
     * @param heightMultiply 高度放大倍数 0-7
     */
    public void setTextMultiply(
            final int widthMultiply,
            final int heightMultiply) {
        // Both factors are clamped to 0–7, so 9 becomes 7 and -1 becomes 0.
        final int widthValue = rangeLimit(widthMultiply, 0, 7);
        final int heightValue = rangeLimit(heightMultiply, 0, 7);
        // The width goes in the high nibble and the height in the low nibble. For example, width 2
        // and height 3 give (2 << 4) + 3 = 0x23.
        final int calcValue = (widthValue << 4) + heightValue;
        addData(new byte[]{GS, (byte) '!', (byte) calcValue});
    }

    /**
     * 下划线高度
     */
    public @interface TextUnderLine {
    }

    /**
     * 无下划线
     */
    public static final int TEXT_UNDERLINE_NONE = 0x00;

    /**
     * 下划线高度1点
     */
    public static final int TEXT_UNDERLINE_1_PX = 0x01;

    /**
     * 下划线高度2点
     */
    public static final int TEXT_UNDERLINE_2_PX = 0x02;

    /**
     * 添加指令：设置下划线大小
     *
     * @param heightPX 下划线高度点数 {@link TextUnderLine}
     */
    public void setTextUnderLine(@TextUnderLine final int heightPX) {
        addData(new byte[]{ESC, (byte) '-', (byte) heightPX});
    }

    /**
     * 设置黑色打印浓度
     *
     * @param intensity 浓度 1-3
     */
    public synchronized void setBlackColorDensity(final int intensity) {
        int value = intensity;
        // Clamps to 1–3, so 5 is sent as 3 and 0 is sent as 1.
        if (intensity > 3) {
            value = 3;
        } else if (intensity < 1) {
            value = 1;
        }
        addData(new byte[]{GS, (byte) 'C', (byte) 0x49, (byte) 0x05, (byte) value});
    }

    /**
     * 设置红色打印浓度
     *
     * @param intensity 浓度 1-3
     */
    public synchronized void setRedColorDensity(final int intensity) {
        // Same 1–3 clamp as the black density. Only the byte before the value differs.
        int value = intensity;
        if (intensity > 3) {
            value = 3;
        } else if (intensity < 1) {
            value = 1;
        }
        addData(new byte[]{GS, (byte) 'C', (byte) 0x49, (byte) 0x06, (byte) value});

    }

    /**
     * 打印颜色
     */
    public @interface PrintColor {
    }

    /**
     * 不指定颜色
     */
    public static final int PRINT_COLOR_NONE = 0x30;
    /**
     * 黑色打印
     */
    public static final int PRINT_COLOR_BLACK = 0x31;

    /**
     * 红色打印
     */
    public static final int PRINT_COLOR_RED = 0x32;

    /**
     * 黑红双色打印
     */
    public static final int PRINT_COLOR_BLACK_RED = 0x33;

    /**
     * 添加指令：设置打印颜色，黑色和红色以外的值按黑色处理
     *
     * @param color 颜色 {@link PrintColor}
     */
    public synchronized void setPrintColor(@PrintColor int color) {
        int value = color;
        // Any value other than BLACK or RED, including PRINT_COLOR_NONE and PRINT_COLOR_BLACK_RED,
        // is treated as BLACK.
        if (value != PRINT_COLOR_BLACK &&
                value != PRINT_COLOR_RED) {
            value = PRINT_COLOR_BLACK;
        }
        // The parameter byte is 0 for black and 1 for red, not the 0x31/0x32 constant values.
        addData(new byte[]{ESC, (byte) 'r', (byte) (value == PRINT_COLOR_BLACK ? 0x00 : 0x01)});
    }

    /**
     * 设置是否启用双色打印
     *
     * @param enable 是否启用
     */
    public synchronized void setDoubleColorEnable(final boolean enable) {
        // The flag is inverted before sending, so enable=true puts 0 in the last byte.
        addData(new byte[]{GS, (byte) '!', (byte) 0x0E, (byte) 0x0C, (byte) 0x00, (byte) booleanInt(!enable)});
    }

    /**
     * 设置字符是否反白
     *
     * @param enable 是否反白
     */
    public void setReverseColor(final boolean enable) {
        addData(new byte[]{GS, (byte) 'B', (byte) booleanInt(enable)});
    }

    /**
     * 文字颜色
     */
    public @interface TextColor {
    }

    public static final int TEXT_COLOR_BLACK = 0;
    public static final int TEXT_COLOR_WHITE = 1;

    /**
     * 设置文字颜色
     *
     * @param color 颜色 {@link TextColor}
     */
    public synchronized void setTextColor(@TextColor final int color) {
        addData(new byte[]{GS, (byte) 'B', (byte) color});
    }

    /**
     * 设置文字背景颜色
     *
     * @param color 颜色 {@link TextColor}
     */
    public synchronized void setTextBackgroundColor(@TextColor final int color) {
        addData(new byte[]{GS, (byte) 'B', (byte) color});
    }

    /**
     * 设置文字阴影颜色
     *
     * @param color 颜色 {@link TextColor}
     */
    public synchronized void setTextShadowColor(@TextColor final int color) {
        addData(new byte[]{ESC, (byte) 'G', (byte) color});
    }

    /**
     * 设置字符是否加重
     *
     * @param enable 是否加重
     */
    public void setTextHeavy(final boolean enable) {
        addData(new byte[]{ESC, (byte) 'G', (byte) booleanInt(enable)});
    }

    /**
     * 设置是否旋转180度
     *
     * @param enable 是否旋转180度
     */
    public void setRotation180(final boolean enable) {
        addData(new byte[]{ESC, (byte) '{', (byte) booleanInt(enable)});
    }

    /**
     * 设置是否顺时针旋转 90 度
     *
     * @param enable 是否顺时针旋转 90 度
     */
    public void setRotation90(final boolean enable) {
        addData(new byte[]{ESC, (byte) 'V', (byte) booleanInt(enable)});
    }

    /**
     * 设置页面模式打印区域
     *
     * @param start_x    横坐标
     * @param start_y    纵坐标
     * @param end_width  宽度
     * @param end_height 高度
     */
    public void setPrintAreaInPageMode(
            final int start_x,    /* 横坐标 */
            final int start_y,    /* 纵坐标 */
            final int end_width,  /* 宽度 */
            final int end_height  /* 高度 */
    ) {
        // Only allowed after setEnterPageMode. Each of the four values is sent as two bytes, low
        // byte first. For example, width 576 (0x240) becomes 0x40, 0x02.
        if (!assertPageMode()) return;

        addData(new byte[]{ESC, (byte) 'W',
                (byte) start_x, (byte) (start_x >> 8),
                (byte) start_y, (byte) (start_y >> 8),
                (byte) end_width, (byte) (end_width >> 8),
                (byte) end_height, (byte) (end_height >> 8)
        });
    }

    /**
     * 进入页面模式
     */
    public void setEnterPageMode() {
        // The flag is set without checking whether page mode is already active. From here on,
        // setAlign is dropped until page mode is left.
        addData(new byte[]{ESC, (byte) 'L'});
        isPageMode = true;
    }

    /**
     * 在页面模式中选择打印方向
     *
     * @param printDirection 页面的打印方向 {@link PrintDirection}
     */
    public void setPrintDirectionInPageMode(final int printDirection) {
        if (!assertPageMode()) return;

        // The direction is sent as one byte. The PRINT_DIRECTION_* constants give 0–3.
        addData(new byte[]{ESC, (byte) 'T', (byte) printDirection});
    }

    /**
     * 打印页面模式的内容并回到标准模式
     */
    public void printAndExitPageMode() {
        if (!assertPageMode()) return;

        // This single 0x0C byte prints the page. Clearing the flag afterwards lets standard-mode
        // commands such as setAlign through again.
        addData((byte) 0x0C);
        isPageMode = false;
    }

    /**
     * 打印并且保持页面模式：在页面模式下打印内容，保持页面模式
     */
    public void printAndKeepInPageMode() {
        if (!assertPageMode()) return;

        // Unlike printAndExitPageMode, this leaves isPageMode set, so later page-mode commands are
        // still accepted.
        addData(new byte[]{ESC, (byte) 0x0C});
    }

    /**
     * 清除页面模式缓存中的内容
     */
    public void setClearPageModeBuffer() {
        // This command has no mode check, so it is added whichever mode the flag shows.
        addData((byte) 0x18);
    }

    /**
     * 设置可打印区域的宽度
     *
     * @param width 宽度 范围(0-65535)
     */
    public void setPrintableWidth(final int width) {
        // Low byte first. For example, 576 becomes 0x40, 0x02. Values above 65535 lose their upper
        // bits.
        addData(new byte[]{GS, (byte) 'W', (byte) width, (byte) (width >> 8)});
    }

    /**
     * 设置左边距
     *
     * @param horizontal 左边距 范围(0-65535)
     */
    public void setMarginLeft(final int horizontal) {
        addData(new byte[]{GS, (byte) 'L', (byte) horizontal, (byte) (horizontal >> 8)});
    }


    /**
     * 字符集类型
     */
    public @interface CharacterSet {
    }

    /**
     * USA
     */
    public static final int TEXT_CHARACTERS_USA = 0;

    /**
     * France
     */
    public static final int TEXT_CHARACTERS_FRANCE = 1;

    /**
     * Germany
     */
    public static final int TEXT_CHARACTERS_GERMANY = 2;

    /**
     * U.K.
     */
    public static final int TEXT_CHARACTERS_UK = 3;

    /**
     * Denmark I
     */
    public static final int TEXT_CHARACTERS_DENMARK1 = 4;

    /**
     * Sweden
     */
    public static final int TEXT_CHARACTERS_SWEDEN = 5;
    /**
     * Italy
     */
    public static final int TEXT_CHARACTERS_ITALY = 6;
    /**
     * Spain
     */
    public static final int TEXT_CHARACTERS_SPAIN1 = 7;
    /**
     * Japan
     */
    public static final int TEXT_CHARACTERS_JAPAN = 8;

    /**
     * Norway
     */
    public static final int TEXT_CHARACTERS_NORWAY = 9;

    /**
     * Denmark II
     */
    public static final int TEXT_CHARACTERS_DENMARK2 = 10;
    /**
     * Spain II
     */
    public static final int TEXT_CHARACTERS_SPAIN2 = 11;
    /**
     * Latin America
     */
    public static final int TEXT_CHARACTERS_LATIN_AMERICA = 12;

    /**
     * Korean
     */
    public static final int TEXT_CHARACTERS_KOREAN = 13;
    /**
     * Croatia
     */
    public static final int TEXT_CHARACTERS_CROATIA = 14;
    /**
     * China
     */
    public static final int TEXT_CHARACTERS_CHINA = 15;

    /**
     * 选择国际字符集
     *
     * @param nameSet 字符集定义如下 {@link CharacterSet}
     */
    public void setCharacterSet(@CharacterSet final int nameSet) {
        // The CharacterSet constants 0–15 are sent as one byte. Other ints are cast to their low 8
        // bits.
        addData(new byte[]{ESC, (byte) 'R', (byte) nameSet});
    }

    /**
     * 代码页
     */
    public @interface CodePage {
    }

    public static final int CODE_PAGE_STD_EUROPE = 0;
    public static final int CODE_PAGE_KATAKANA = 1;
    public static final int CODE_PAGE_MULTI_LINGUA1 = 2;
    public static final int CODE_PAGE_PORTUGUESE = 3;
    public static final int CODE_PAGE_CANADIAN = 4;
    public static final int CODE_PAGE_NORDIC = 5;
    public static final int CODE_PAGE_WEST_EUROPE = 6;
    public static final int CODE_PAGE_GREEK = 7;
    public static final int CODE_PAGE_HEBREW1 = 8;
    public static final int CODE_PAGE_EAST_EUROPE = 9;
    public static final int CODE_PAGE_IRAN = 10;
    public static final int CODE_PAGE_WPC1252 = 16;
    public static final int CODE_PAGE_CYRILLIC2 = 17;
    public static final int CODE_PAGE_LATIN2 = 18;
    public static final int CODE_PAGE_PC858 = 19;
    public static final int CODE_PAGE_IRAN2 = 20;
    public static final int CODE_PAGE_LATVIAN = 21;
    public static final int CODE_PAGE_ARABIC = 22;
    public static final int CODE_PAGE_1251 = 23;
    public static final int CODE_PAGE_PC747 = 24;
    public static final int CODE_PAGE_WPC1257 = 25;
    public static final int CODE_PAGE_VIETNAM = 27;
    public static final int CODE_PAGE_PC864 = 28;
    public static final int CODE_PAGE_PC1001 = 29;
    public static final int CODE_PAGE_UYGUR = 30;
    public static final int CODE_PAGE_HEBREW2 = 31;
    public static final int CODE_PAGE_ISRAEL = 32;
    public static final int CODE_PAGE_WPC1257_N = 35;
    public static final int CODE_PAGE_THAI = 255;

    /**
     * 选择字符代码页（ESC t n）
     *
     * @param codePage 字符代码页 {@link CodePage}
     */
    public void setCodePage(@CodePage final int codePage) {
        addData(new byte[]{ESC, (byte) 't', (byte) codePage});
    }

    /**
     * 设置是否启用自定义字符集
     *
     * @param enable 是否启用
     */
    public void setEnableCustomCharacterSet(final boolean enable) {
        // booleanInt gives 1 to enable and 0 to disable the user-defined character set.
        addData(new byte[]{ESC, (byte) '%', (byte) booleanInt(enable)});
    }

    /**
     * 定义自定义字符（ESC & y c1 c2 [x d1...dk]...）
     *
     * @param startCode  起始字符代码 0-255
     * @param fontWidth  字符宽度（点）
     * @param endCode    结束字符代码 0-255
     * @param fontHeight 字符纵向字节数
     * @param bitmap     字符点阵数据
     */
    public void setCustomCharacter(
            final int startCode,
            final int fontWidth,
            final int endCode,
            final int fontHeight,
            final byte[] bitmap) {
        // The header bytes follow the order height, start code, end code, width, which is not the
        // parameter order. The bitmap follows unchanged, and its size must match what the header
        // declares.
        addData(new byte[]{ESC, (byte) '&',
                (byte) fontHeight, (byte) startCode,
                (byte) endCode, (byte) fontWidth});

        addData(bitmap);
    }

    /**
     * 取消自定义字符（ESC ? n）
     *
     * @param charCode 取消自定义字符 0-255
     */
    public void setDisableCustomCharacter(
            final int charCode) {
        // Only the low 8 bits of charCode are sent.
        addData(new byte[]{ESC, (byte) '?', (byte) charCode});
    }

    /**
     * 选择位图模式：选择位图打印模式
     */
    public @interface BitmapMode {
    }

    /**
     * 8点单密度
     */
    public static final int BITMAP_MODE_8_BITS = 0x00;

    /**
     * 8点两倍密度
     */
    public static final int BITMAP_MODE_8_BITS_DUAL = 0x01;

    /**
     * 24点单密度
     */
    public static final int BITMAP_MODE_24_BITS = 0x20;

    /**
     * 24点两倍密度
     */
    public static final int BITMAP_MODE_24_BITS_DUAL = 0x21;

    /**
     * 设置是否启用面板按键
     *
     * @param enable 是否启用
     */
    public void setEnableKeyPress(final boolean enable) {
        // The flag is inverted, so enabling the panel keys sends 0 and disabling them sends 1.
        addData(new byte[]{ESC, (byte) 'c', (byte) '5', (byte) booleanInt(!enable)});
    }

    /**
     * 切换汉字模式，状态未变时不发送指令
     */
    private void setTextFontKanji(final boolean enable) {
        // Does nothing when the flag already matches, so repeated setTextFont calls with the same
        // kind of font send the FS command only once.
        if (isKanjiMode == enable) return;
        isKanjiMode = enable;
        if (enable) {
            addData(new byte[]{FS, (byte) '&'}); // 进入汉字模式
        } else {
            addData(new byte[]{FS, (byte) '.'}); // 退出汉字模式
        }
    }

    /**
     * 设置汉字放大
     *
     * @param widthValue 是否放大
     */
    public void setTextKanjiMultiply(final boolean widthValue) {
        byte value = (byte) 0;
        if (widthValue) {
            // true sends 1 and false sends 0 as the FS W parameter.
            value = (byte) 0x01;
        }
        addData(new byte[]{FS, (byte) 'W', value});
    }

    /**
     * 汉字字符设置下划线（FS - n）
     *
     * @param enable 下划线高度点数 {@link TextUnderLine}
     */
    public void setTextKanjiUnderLine(final int enable) {
        addData(new byte[]{FS, (byte) '-', (byte) enable});
    }

    /**
     * 汉字字符设置字距（FS S n1 n2）
     */
    public void setTextKanjiLetterSpace(final int distanceLeft, final int distanceRight) {
        /*  n1: 左间距, n2: 右间距 */
        addData(new byte[]{FS, (byte) 'S', (byte) distanceLeft, (byte) distanceRight});
    }

    /**
     * 定义自定义汉字字符（FS 2）
     *
     * @param charCode 自定义字符的编码
     * @param bitmap   字符点阵数据
     */
    public void setCustomKanjiCharacter(final int charCode, final byte[] bitmap) {
        // The code is sent high byte first, unlike the low-first positions elsewhere in this
        // class. For example, 0x1234 becomes 0x12, 0x34.
        addData(new byte[]{FS, (byte) '2', (byte) (charCode >> 8), (byte) charCode});

        addData(bitmap);
    }

    /**
     * 设置横向和纵向移动单位
     *
     * @param n 横向移动单位
     * @param y 纵向移动单位
     */
    public void setMotionUnit(final int n, final int y) {
        addData(new byte[]{GS, (byte) 'P', (byte) n, (byte) y});
    }

    /**
     * 下载位图到打印机内存
     *
     * @param bitmap 位图，宽高不是8的倍数时会先调整大小
     * @param enable 传给位图转换的选项
     */
    public void setBitmapToMemory(
            Bitmap bitmap,
            final boolean enable) {
        // A null, recycled or empty bitmap adds nothing.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }

        // When either side is not a multiple of 8, both sides are rounded up to the next multiple
        // plus 8. For example, 100x50 becomes 104x56, and a side that was already aligned grows
        // too, so 96x50 becomes 104x56.
        if (bitmap.getWidth() % 8 != 0 || bitmap.getHeight() % 8 != 0) {
            final int newWidth = ((bitmap.getWidth() / 8) * 8) + 8;
            final int newHeight = ((bitmap.getHeight() / 8) * 8) + 8;
            bitmap = BitmapHelper.resizeBitmap(bitmap, newWidth, newHeight, false);
        }

        // Both sides are sent in units of 8 dots, one byte each. For example, 104x56 is sent as 13
        // and 7, and widths over 2040 wrap around.
        addData(new byte[]{GS, (byte) '*', (byte) (bitmap.getWidth() / 8), (byte) (bitmap.getHeight() / 8)});
        // The pixels are converted by BitmapHelper.toBytes using the caller's enable option, with
        // no threshold step as in addBitmap.
        final byte[] bytes = BitmapHelper.toBytes(bitmap, enable);
        addData(bytes);
    }

    /**
     * 初始化打印机，并回到标准模式
     */
    public void initPrinter() {
        // Clears the page-mode flag before the reset command. isKanjiMode is left unchanged.
        isPageMode = false;
        addData(new byte[]{ESC, (byte) '@'});
    }

    /**
     * 相对当前位置移动打印位置
     */
    public void moveCursorRelativeTo(final int distance) {
        // The signed offset is sent as two bytes, low byte first. For example, -1 becomes 0xFF,
        // 0xFF, the two's-complement form.
        addData(new byte[]{ESC, (byte) '\\', (byte)
                distance, (byte) (distance >> 8)});
    }

    /**
     * 设置是否允许打印
     */
    public void setPrintEnable(final boolean enable) {
        addData(new byte[]{ESC, (byte) '=', (byte) booleanInt(enable)});
    }

    /**
     * 走纸到黑标处的打印起始位置
     */
    public void setPrintStartToBlackMark() {
        addData(new byte[]{GS, (byte) 0x0C});
    }

    /**
     * 设置切纸方式
     *
     * @param cutMode 切纸方式 {@link CutMode}
     * @param offset  切纸方式为 {@link #CUT_MODE_HALF_OFFSET} 时的走纸距离
     */
    public void setCutterAfterPrint(final int cutMode, final int offset) {
        // The mode byte always goes first. Only CUT_MODE_HALF_OFFSET adds a second byte for the
        // feed distance, so callers of the other modes can pass any offset.
        addData(new byte[]{GS, (byte) 'V', (byte) cutMode});

        if (cutMode == CUT_MODE_HALF_OFFSET) {
            addData((byte) offset);
        }
    }

    /**
     * 切纸方式
     */
    public @interface CutMode {
    }

    /**
     * 全切
     */
    public static final int CUT_MODE_FULL = 0x00;

    /**
     * 半切
     */
    public static final int CUT_MODE_HALF = 0x01;

    /**
     * 走纸指定距离后半切
     */
    public static final int CUT_MODE_HALF_OFFSET = 0x41;

    /**
     * 设置状态通知
     *
     * @param n 状态通知的控制参数
     */
    public void setPrinterStatusNotify(final int n) {
        // The control value n is sent as a single byte with no range check.
        addData(new byte[]{GS, (byte) 'a', (byte) n});
    }

    /**
     * 查询打印机状态（GS r n）
     *
     * @param n 要查询的状态类型
     */
    public void getPrinterStatus(final int n) {
        addData(new byte[]{GS, (byte) 'r', (byte) n});
    }

    /**
     * 实时读取打印机的状态（DLE EOT n）
     *
     * @param n 【n=1】打印机状态
     *          【n=2】脱机的状态
     *          【n=3】错误状态
     *          【n=4】传感器状态
     */
    public void getPrinterStatusRT(final int n) {
        // The request byte n is sent with no check, so values outside the documented 1–4 still
        // reach the printer.
        addData(new byte[]{RT, (byte) 0x04, (byte) n});
    }

    /**
     * 开钱箱
     *
     * @param nHexFF  选择引脚 0=pin2 1=pin5
     * @param onTime  脉冲开启时间（0-255）
     * @param offTime 脉冲关闭时间（0-255）
     */
    public void setOpenCashDrawer(
            final int nHexFF,
            final int onTime,
            final int offTime) {
        // All three arguments are sent as single bytes in pin, on-time, off-time order.
        addData(new byte[]{ESC, (byte) 'p', (byte) nHexFF, (byte) onTime, (byte) offTime});
    }

    /**
     * 实时开钱箱
     *
     * @param nHexFF  选择引脚 0=pin2 1=pin5
     * @param onTime  脉冲开启时间（0-255）
     * @param offTime 脉冲关闭时间（0-255）
     */
    public void setOpenCashDrawerRT(
            final int nHexFF,
            final int onTime,
            final int offTime) {
        addData(new byte[]{RT, (byte) 0x14, (byte) nHexFF, (byte) onTime, (byte) offTime});
    }

    /**
     * 设置下载位图到打印机的flash中
     *
     * @param enable 传给位图转换的选项
     * @param bmp    位图
     */
    public void setBitmapToFlash(
            final boolean enable, final Bitmap... bmp) {
        // A null or empty array adds nothing. Otherwise the header declares how many images
        // follow, as one byte.
        if (bmp == null || bmp.length <= 0) return;

        addData(new byte[]{FS, (byte) 'q', (byte) bmp.length});
        for (Bitmap bitmap : bmp) {
            // Uses the same round-up-plus-8 padding as setBitmapToMemory, for example 100x50
            // becoming 104x56.
            if (bitmap.getWidth() % 8 != 0 || bitmap.getHeight() % 8 != 0) {
                if (bitmap.getWidth() % 8 != 0 || bitmap.getHeight() % 8 != 0) {
                    final int newWidth = ((bitmap.getWidth() / 8) * 8) + 8;
                    final int newHeight = ((bitmap.getHeight() / 8) * 8) + 8;
                    bitmap = BitmapHelper.resizeBitmap(bitmap, newWidth, newHeight, false);
                }
            }

            // Division binds tighter than the shift, so each side is (pixels / 8) sent low byte
            // first. For example, width 2400 gives 300, sent as 0x2C, 0x01.
            addData(new byte[]{(byte) (bitmap.getWidth() / 8), (byte) (bitmap.getWidth() / 8 >> 8),
                    (byte) (bitmap.getHeight() / 8), (byte) (bitmap.getHeight() / 8 >> 8)});
            // Each image's pixel bytes follow straight after its own size header, in array order.
            final byte[] bytes = BitmapHelper.toBytes(bitmap, enable);
            addData(bytes);
        }
    }

    /**
     * 打印打印机flash中的位图
     *
     * @param p1           位图编号
     * @param doubleWidth  是否倍宽
     * @param doubleHeight 是否倍高
     */
    public void addBitmapFromFlash(
            final int p1, final boolean doubleWidth, final boolean doubleHeight) {
        // Double width is bit 0 and double height is bit 1. For example, both set gives 3, and
        // only height gives 2.
        final int mode = booleanInt(doubleWidth) | (booleanInt(doubleHeight) << 1);
        addData(new byte[]{FS, (byte) 'p', (byte) p1, (byte) mode});
    }

    /**
     * 打印打印机内存中的位图
     *
     * @param doubleWidth  是否倍宽
     * @param doubleHeight 是否倍高
     */
    public void addBitmapFromMemory(final boolean doubleWidth, final boolean doubleHeight) {
        // Same bit layout as addBitmapFromFlash. This command refers to the image most recently
        // stored by setBitmapToMemory.
        final int mode = booleanInt(doubleWidth) | (booleanInt(doubleHeight) << 1);

        addData(new byte[]{GS, (byte) '/', (byte) mode});
    }

    /**
     * 添加指令：打印位图图片
     *
     * @param bitmap 待打印的位图
     * @param enable 二值化时传给 FImage.threshold 的选项
     */
    public void addBitmap(final Bitmap bitmap, final boolean enable) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }
        Bitmap bmpReal = bitmap;
        // Only the width is checked here. When it is unaligned, both sides are rounded up plus 8
        // (100x50 becomes 104x56). An aligned width keeps the original height, so 96x50 stays
        // 96x50.
        if (bmpReal.getWidth() % 8 != 0) {
            final int newWidth = ((bmpReal.getWidth() / 8) * 8) + 8;
            final int newHeight = ((bmpReal.getHeight() / 8) * 8) + 8;
            bmpReal = BitmapHelper.resizeBitmap(bmpReal, newWidth, newHeight, false);
        }
        // The raster header takes the width in bytes (8 dots each) but the height in dots. For
        // example, 104x56 is sent as 13 and 56, each low byte first.
        final int widthBmp = bmpReal.getWidth() / 8;
        final int heightBmp = bmpReal.getHeight();
        // 光栅位图指令 GS v 0
        addData(new byte[]{GS, (byte) 'v', (byte) '0', (byte) 0x00, (byte) widthBmp, (byte) (widthBmp >> 8), (byte) heightBmp, (byte) (heightBmp >> 8)});
        // 数据
        final Bitmap bmp1Bit = FImage.threshold(bmpReal, 0, 1, enable);
        // The enable flag only affects thresholding. The resulting 1-bit image is always packed
        // with option false.
        final byte[] bytes = BitmapHelper.toBytes(bmp1Bit, false);
        addData(bytes);
    }

    /**
     * 添加指令：设置二维码大小
     */
    public void setQrcodeModuleSize(final int size) {
        // The module size is the last byte of a fixed-length command and is sent as given, with no
        // clamp.
        addData(new byte[]{GS, (byte) '(', (byte) 'k', (byte) 0x03, (byte) 0x00, (byte) 0x31, (byte) 0x43, (byte) size});
    }

    /**
     * 二维码纠错级别
     */
    public @interface QrcodeErrorLevel {
    }

    /**
     * 7%
     */
    public static final int QRCODE_ERROR_LEVEL_L = 0x30;

    /**
     * 15%
     */
    public static final int QRCODE_ERROR_LEVEL_M = 0x31;

    /**
     * 25%
     */
    public static final int QRCODE_ERROR_LEVEL_Q = 0x32;

    /**
     * 30%
     */
    public static final int QRCODE_ERROR_LEVEL_H = 0x33;

    /**
     * 添加指令：设置二维码纠错级别
     */
    public void setQrcodeErrorLevel(@QrcodeErrorLevel final int level) {
        addData(new byte[]{GS, (byte) '(', (byte) 'k', (byte) 0x03, (byte) 0x00, (byte) 0x31, (byte) 0x45, (byte) level});
    }

    /**
     * 添加指令：将二维码内容保存到内存
     *
     * @param content 待生成二维码的内容
     */
    public void setQrcodeToMemory(final String content) {
        // Null or empty content adds nothing, so no QR data command with zero length is built.
        if (content == null || content.isEmpty()) return;

        final byte[] bytes = content.getBytes(DEFAULT_CHARSET);
        // GS ( k pL pH：数据长度为内容长度加3
        final byte[] cmd = new byte[]{
                GS, '(', 'k',
                (byte) ((bytes.length + 3) % 256),
                (byte) ((bytes.length + 3) / 256),
                (byte) 0x31,
                (byte) 0x50,
                (byte) 0x30
        };
        // Worked lengths: 5 content bytes give 8, sent as 8, 0, and 300 bytes give 303, sent as
        // 47, 1. The raw content bytes follow the header.
        addData(cmd);
        addData(bytes);
    }

    /**
     * 添加指令：打印内存中保存的二维码
     */
    public void addQrcodeFromMemory() {
        addData(new byte[]{GS, (byte) '(', (byte) 'k', (byte) 0x03, (byte) 0x00, (byte) 0x31, (byte) 0x51, (byte) 0x30});
    }


    /**
     * 添加指令：生成二维码并打印
     *
     * @param content 待生成二维码的内容
     */
    public void addQrcode(final String content) {
        // This check is repeated because setQrcodeToMemory would return silently for empty
        // content, and the print-from-memory command would still be added.
        if (content == null || content.isEmpty()) return;

        // Storing must come before printing, because addQrcodeFromMemory prints whatever symbol
        // the printer holds.
        setQrcodeToMemory(content);
        addQrcodeFromMemory();
    }

    /**
     * 添加指令：打印一维码
     *
     * @param content 待打印的一维码内容
     */
    public void addBarcode(
            @BarcodeType final int barcodeType,
            final String content) {
        if (content == null || content.isEmpty()) return;

        final byte[] bytes = content.getBytes(DEFAULT_CHARSET);
        // The length byte can only hold up to 254 here, so content of 255 bytes or more switches
        // to the NUL-terminated form. For example, 12 bytes give GS k m 12 followed by the data.
        if (bytes.length < 255) { // GS k m n d1...dn
            addData(new byte[]{GS, (byte) 'k', (byte) barcodeType, (byte) bytes.length});
            addData(bytes);
        } else {  // GS k m d1...dn NUL
            addData(new byte[]{GS, (byte) 'k', (byte) barcodeType});
            addData(bytes);
            // In this form the NUL byte marks the end of the data instead of a length prefix.
            addData(NUL);
        }
    }

    /**
     * 1D barcode types
     */
    public @interface BarcodeType {
    }

    public static final int BARCODE_UPC_A = 0x41;
    public static final int BARCODE_UPC_E = 0x42;
    public static final int BARCODE_EAN13 = 0x43;
    public static final int BARCODE_EAN8 = 0x44;
    public static final int BARCODE_CODE39 = 0x45;
    public static final int BARCODE_ITF = 0x46;
    public static final int BARCODE_CODABAR = 0x47;
    public static final int BARCODE_CODE93 = 0x48;
    public static final int BARCODE_CODE128 = 0x49;

    /**
     * 选择条码高度
     *
     * @param heightValue 条码高度 1-255
     */
    public void setBarcodeHeight(
            final int heightValue) {
        // Sent as one byte, so 256 wraps to 0.
        addData(new byte[]{GS, (byte) 'h', (byte) heightValue});
    }

    /**
     * 选择HRI字符的字体
     *
     * @param fontIndex HRI字符的字体
     */
    public void setBarcodeHumanReadTextFont(
            final int fontIndex) {
        addData(new byte[]{GS, (byte) 'f', (byte) fontIndex});
    }

    /**
     * HRI字符的打印位置
     */
    public @interface BarcodeHumanReadTextLocation {
    }

    /**
     * 不打印HRI字符
     */
    public static final int BARCODE_HUMAN_READ_TEXT_NONE = 0x00;

    /**
     * 印刷字符位于条形码下方
     */
    public static final int BARCODE_HUMAN_READ_TEXT_BOTTOM = 0x01;

    /**
     * 印刷字符位于条形码上方
     */
    public static final int BARCODE_HUMAN_READ_TEXT_ABOVE = 0x02;

    /**
     * 印刷字符位于条形码上方和下方
     */
    public static final int BARCODE_HUMAN_READ_TEXT_ABOVE_BOTTOM = 0x03;

    /**
     * 选择打印HRI字符的位置 GS H
     *
     * @param location {@link BarcodeHumanReadTextLocation}
     */
    public void setBarcodeHumanReadTextLocation(@BarcodeHumanReadTextLocation final int location) {
        addData(new byte[]{GS, (byte) 'H', (byte) location});
    }

    /**
     * 设置条形码模块宽度，限制在2-6之间
     *
     * @param width 条码模块宽度
     */
    public void setBarcodeModuleWidth(
            final int width) {
        int value = width;
        // Clamps to 2–6, so 1 is sent as 2 and 8 is sent as 6.
        if (value < 2) {
            value = 2;
        } else if (value > 6) {
            value = 6;
        }
        addData(new byte[]{GS, (byte) 'w', (byte) value});
    }

    /**
     * 打印时的提示方式
     */
    public @interface PrintBehavior {
    }

    public static final int PRINT_BEHAVIOR_NONE = 0;
    public static final int PRINT_BEHAVIOR_BEEP = 1;
    public static final int PRINT_BEHAVIOR_LED_LIGHT = 2;
    public static final int PRINT_BEHAVIOR_BEEP_LED_LIGHT = 3;

    /**
     * 设置打印时蜂鸣器和指示灯的提示
     *
     * @param mode  提示方式 {@link PrintBehavior}
     * @param time  时间（ms），小于50时按50处理
     * @param count 次数 0-255
     */
    public void setBeepAndLedLightOnPrint(
            @PrintBehavior final int mode,
            final int time,
            final int count) {
        // 时间以50ms为单位发送
        int timeValue = time;
        // The time is sent in 50 ms units using integer division. For example, 120 ms sends 2, and
        // anything from 0 to 99 ms sends 1.
        if (timeValue < 50) {
            timeValue = 1;
        } else {
            timeValue = time / 50;
        }

        // count is sent as one byte with no clamp, so values above 255 wrap.
        addData(new byte[]{ESC, (byte) 'C', (byte) mode, (byte) timeValue, (byte) count});
    }

    /**
     * 设置黑标切纸偏移量
     *
     * @param offset 偏移量
     */
    public void setCutOffsetByBlackMark(final int offset) {
        // Same layout as setPrintOffsetByBlackMark except for the selector byte before the offset,
        // which is sent low byte first.
        addData(new byte[]{GS, (byte) '(', (byte) 'F', (byte) 0x04, (byte) 0x00, (byte) 0x02, (byte) 0x00,
                (byte) offset, (byte) (offset >> 8)});
    }

    /**
     * 设置出错后是否自动恢复
     */
    public void setRestoreOnError(final boolean enable) {
        addData(new byte[]{GS, (byte) 0xFA, (byte) 0x00, (byte) booleanInt(enable)});
    }

    /**
     * 选择输出缺纸信号的纸传感器（ESC c 3 n）
     */
    public void setPaperSensorState(final int state) {
        addData(new byte[]{0x1B, 0x63, 0x33, (byte) state});
    }

    /**
     * 选择停止打印的纸传感器（ESC c 4 n）
     */
    public void setPaperSensorState2(final int state) {
        addData(new byte[]{0x1B, 0x63, 0x34, (byte) state});
    }

    /**
     * 设置黑标打印起始位置偏移量
     *
     * @param offset 偏移量
     */
    public void setPrintOffsetByBlackMark(
            final int offset) {
        addData(new byte[]{GS, (byte) '(', (byte) 'F', (byte) 0x04, (byte) 0x00, (byte) 0x01, (byte) 0x00,
                (byte) offset, (byte) (offset >> 8)});
    }

    /**
     * 查询打印机状态
     */
    public void getPrinterStatus() {
        // Sends the same bytes as getPrinterStatusRT(1).
        addData(new byte[]{RT, (byte) 0x04, (byte) 0x01});
    }

    /**
     * 查询打印机型号
     */
    public void getPrinterModel() {
        addData(new byte[]{GS, (byte) 'I', (byte) 0x43});
    }

    /**
     * 查询打印机品牌
     */
    public void getPrinterBrand() {
        addData(new byte[]{GS, (byte) 'I', (byte) 0x42});
    }

    /**
     * The bytes go through unchanged and bypass both mode checks. If they change page or kanji
     * mode, the flags here no longer match the printer.
     */
    public void addUserCommand(final byte[] data) {
        addData(data);
    }


    /**
     * On a mismatch this logs and returns false, and the calling method returns without adding
     * bytes rather than throwing.
     */
    private boolean assertPageMode() {
        if (!isPageMode) {
            Logger.log(TAG, "This command is only enabled in page mode.");
            return false;
        }
        return true;
    }

    /**
     * The mirror of assertPageMode: it rejects commands while the page-mode flag is set.
     */
    private boolean assertStandardMode() {
        if (isPageMode) {
            Logger.log(TAG, "This command is only enabled in standard mode.");
            return false;
        }
        return true;
    }

    /**
     * Maps true to 1 and false to 0 for command parameter bytes and mode bits.
     */
    private int booleanInt(boolean value) {
        if (value) {
            return 1;
        }
        return 0;
    }

    /**
     * The minimum is applied first, then the maximum. For example, rangeLimit(9, 0, 7) gives 7 and
     * rangeLimit(-2, 0, 7) gives 0.
     */
    private int rangeLimit(final int value, final int minValue, final int maxValue) {
        int ret = value;
        if (ret < minValue) {
            ret = minValue;
        }
        if (ret > maxValue) {
            ret = maxValue;
        }

        return ret;
    }
}
