/*
 * Binds each BrowseRaffle to a list row. It reads the three prizes and the nested raffle entity,
 * then writes the period, one line per prize and a status label. It shows a start button or a stop
 * button. Taps on the start, stop and result buttons are registered as child clicks for the owning
 * screen to handle.
 */
package com.selretix.clothjxc.raffle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.BrowseRaffle;
import com.selretix.clothjxc.mytool.DateTimeUtil;

import java.util.List;

public class RaffleEntityAdapter extends BaseQuickAdapter<BrowseRaffle, BaseViewHolder> {
    List<BrowseRaffle> browseRaffleEntities;
    public RaffleEntityAdapter(int layoutResId, List<BrowseRaffle> data) {
        super(layoutResId, data);
        this.browseRaffleEntities = data;
    }


    @Override
    protected void convert(BaseViewHolder helper, BrowseRaffle item) {
        // Each prize line joins the prize's spend threshold and discount with the raffle's ratio
        // for that tier; for example, threshold 200, discount 20 and ratio 5 give
        // 一等奖：满200元优惠20元，中奖比例：5%.
        String firstPrizeStr = "一等奖：" + "满"+item.getFirstPrize().getMinSpend()+"元优惠"+item.getFirstPrize().getDiscount()+"元，"+"中奖比例："
                +item.getRaffleEntity().getFirstPrizeRatio()+"%";

        String secondPrizeStr = "二等奖：" + "满"+item.getSecondPrize().getMinSpend()+"元优惠"+item.getSecondPrize().getDiscount()+"元，"+"中奖比例："
                +item.getRaffleEntity().getSecondPrizeRatio()+"%";

        String thirdPrizeStr = "三等奖：" + "满"+item.getThirdPrize().getMinSpend()+"元优惠"+item.getThirdPrize().getDiscount()+"元，"+"中奖比例："
                +item.getRaffleEntity().getThirdPrizeRatio()+"%";

        helper.setText(R.id.tv_time, "从"+ DateTimeUtil.getStrTimeStamp(item.getRaffleEntity().getStartTime()) + "至" + DateTimeUtil.getStrTimeStamp(item.getRaffleEntity().getEndTime()));
        helper.setText(R.id.tv_first_prize, firstPrizeStr);
        helper.setText(R.id.tv_second_prize, secondPrizeStr);
        helper.setText(R.id.tv_third_prize, thirdPrizeStr);
        // Status 0 reads as ended (结束); any other value, not only 1, reads as in progress (进行中).
        String status = item.getRaffleEntity().getStatus() == 0 ? "结束" : "进行中";
        helper.setText(R.id.tv_status, status);

        helper.addOnClickListener(R.id.btn_start);
        helper.addOnClickListener(R.id.btn_end);
        helper.addOnClickListener(R.id.btn_result);

        // A status other than 0 or 1 hides both the start button and the stop button.
        helper.setGone(R.id.btn_start, item.getRaffleEntity().getStatus() == 0); //停止时，显示“开始活动”
        helper.setGone(R.id.btn_end, item.getRaffleEntity().getStatus() == 1); //开始时，显示"停止活动"
    }
}
