/*
 * Builds LabelCommand objects preloaded with one setup sequence: size, gap 1, forward unmirrored
 * direction, printer status responses, origin 0,0, tear mode, then a buffer clear. Callers add
 * content and a print command afterwards.
 */
package com.selretix.clothjxc.print;

import com.printer.command.EscCommand;
import com.printer.command.LabelCommand;

public class TscPrint {
    /**
     * Fixed at 40 by 70, unlike the 40 by 80 default template.
     */
    public static LabelCommand getTsc(){
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(40, 70); // 设置标签尺寸，按照实际尺寸设置
        tsc.addGap(1); // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0

        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向
        //开启带Response的打印，用于连续打印
        tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);

        tsc.addReference(0, 0);// 设置原点坐标
        tsc.addTear(EscCommand.ENABLE.ON); // 撕纸模式开启

        tsc.addCls();// 清除打印缓冲区
        return tsc;
    }
    /**
     * Same setup with a caller-given size; printProductBarCode passes the template's width and
     * height.
     */
    public static LabelCommand getTsc(int width,int height){
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(width, height); // 设置标签尺寸，按照实际尺寸设置
        tsc.addGap(1); // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0

        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向
        //开启带Response的打印，用于连续打印
        tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);

        tsc.addReference(0, 0);// 设置原点坐标
        tsc.addTear(EscCommand.ENABLE.ON); // 撕纸模式开启

        tsc.addCls();// 清除打印缓冲区
        return tsc;
    }

}
