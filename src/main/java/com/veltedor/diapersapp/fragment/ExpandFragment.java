/*
 * Shows the extension tab: inside the base fragment's root it sets the expand layout and title,
 * then wires two list rows so that a tap opens the testing activity or the anti-loss activity.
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
import com.veltedor.diapersapp.act.expand.LostActivity;
import com.veltedor.diapersapp.act.expand.TestingActivity;
import com.veltedor.diapersapp.base.BaseFragment;

/**
 * 扩展页面
 */

public class ExpandFragment extends BaseFragment implements OnClickListener {
    /**
     * 测试
     */
    private ListItem testingItem;
    /**
     * 防丢
     */
    private ListItem antilostItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        setContentLayout(R.layout.xuxu_expand);
        setTitle(R.string.expand);

        initViews(root);
        return root;
    }


    /**
     * 初始化组件
     */
    public void initViews(View v) {
        // Both rows are looked up before either gets a listener; an ID missing from the layout
        // gives null, and the listener calls below then throw.
        testingItem = (ListItem) v.findViewById(R.id.testing_rl);
        antilostItem = (ListItem) v.findViewById(R.id.antilost_rl);

        testingItem.setOnClickListener(this);
        antilostItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Views other than the two rows return early, so startActivity only ever receives an
        // intent that was built.
        switch (v.getId()) {
            case R.id.testing_rl:
                intent = new Intent(getActivity(), TestingActivity.class);
                break;
            case R.id.antilost_rl:
                intent = new Intent(getActivity(), LostActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }
}
