/*
 * Shows the data tab: once the base fragment has built its root view, this fragment sets the data
 * layout and title and turns four list rows into buttons. Each row opens its own activity. The row
 * IDs wired in initViews are the same IDs that onClick switches on, so a row added to one must
 * also be added to the other.
 */
package com.veltedor.diapersapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import cn.galridor.common.view.ListItem;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.data.DiaperChange2Activity;
import com.veltedor.diapersapp.act.data.DistributionActivity;
import com.veltedor.diapersapp.act.data.ForecastActivity;
import com.veltedor.diapersapp.act.data.StatisticsActivity;
import com.veltedor.diapersapp.base.BaseFragment;

/**
 * 数据页面
 */

public class DataFragment extends BaseFragment implements OnClickListener {
    /**
     * 尿点分析
     */
    private ListItem distributionItem;
    /**
     * 换片记录
     */
    private ListItem diaperChangeItem;
    /**
     * 尿点预测
     */
    private ListItem predictionItem;
    /**
     * 尿液统计
     */
    private ListItem statisticsItem;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rows are looked up in this root after setContentLayout, so the content layout must end
        // up inside it; otherwise findViewById returns null and the setOnClickListener calls in
        // initViews throw.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        setContentLayout(R.layout.xuxu_data);
        setTitle(R.string.data);

        initViews(root);
        return root;
    }

    /**
     * 初始化组件
     */
    public void initViews(View root) {

        // Each cast assumes the layout declares the view with this ID as a ListItem; any other
        // type throws ClassCastException here.
        distributionItem = (ListItem) root.findViewById(R.id.urine_point_distribution_rl);
        distributionItem.setOnClickListener(this);

        diaperChangeItem = (ListItem) root.findViewById(R.id.diaper_change_rl);
        diaperChangeItem.setOnClickListener(this);

        statisticsItem = (ListItem) root.findViewById(R.id.urine_statistics_rl);
        statisticsItem.setOnClickListener(this);

        predictionItem = (ListItem) root.findViewById(R.id.point_prediction);
        predictionItem.setOnClickListener(this);

    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // A click from any view not listed below reaches default and returns, so startActivity is
        // never given the null intent.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.urine_statistics_rl:
                intent = new Intent(getActivity(), StatisticsActivity.class);
                break;
            case R.id.point_prediction:
                intent = new Intent(getActivity(), ForecastActivity.class);
                break;
            case R.id.diaper_change_rl:
                intent = new Intent(getActivity(), DiaperChange2Activity.class);
                break;
            case R.id.urine_point_distribution_rl:
                intent = new Intent(getActivity(), DistributionActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
