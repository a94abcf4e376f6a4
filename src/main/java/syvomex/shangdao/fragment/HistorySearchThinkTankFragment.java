/*
 * Shows the user's earlier think-tank searches as up to ten buttons and runs a search when one is
 * tapped. Each onResume posts a message to mHandler, which copies entries of the shared
 * Globe.history array into the buttons in order. A tap copies the button's text into the host
 * SearchThinkTankScreen, asks it to save the history, and opens SearchArticleThinkTankScreen with
 * the query. The host activity must be a SearchThinkTankScreen, because every click casts
 * getActivity() to it.
 */
package syvomex.shangdao.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import syvomex.shangdao.BaseFragment;
import syvomex.shangdao.R;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.view.SearchArticleThinkTankScreen;
import syvomex.shangdao.view.SearchThinkTankScreen;

public class HistorySearchThinkTankFragment extends BaseFragment implements View.OnClickListener {
    /**
     * btn0 to btn9 map one-to-one to Globe.history[0] to [9].
     */
    private Button btn0,btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    private static final int MSG_INDEX_KEY = 0;

    /**
     * The message content is ignored; any message refreshes the buttons from Globe.history.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            //显示历史搜索信息
            if (!TextUtils.isEmpty(Globe.history[0])) {
                // Each entry is read only when every earlier entry is non-empty, so the first
                // empty slot stops the chain. For example, if entries 0 and 1 are set, 2 is empty
                // and 3 is set, only btn0 and btn1 change. This code only ever makes buttons
                // visible.
                btn0.setVisibility(View.VISIBLE);
                btn0.setText(Globe.history[0]);
                if (!TextUtils.isEmpty(Globe.history[1])) {
                    btn1.setVisibility(View.VISIBLE);
                    btn1.setText(Globe.history[1]);
                    if (!TextUtils.isEmpty(Globe.history[2])) {
                        btn2.setVisibility(View.VISIBLE);
                        btn2.setText(Globe.history[2]);
                        if (!TextUtils.isEmpty(Globe.history[3])) {
                            btn3.setVisibility(View.VISIBLE);
                            btn3.setText(Globe.history[3]);
                            if (!TextUtils.isEmpty(Globe.history[4])) {
                                btn4.setVisibility(View.VISIBLE);
                                btn4.setText(Globe.history[4]);
                                if (!TextUtils.isEmpty(Globe.history[5])) {
                                    btn5.setVisibility(View.VISIBLE);
                                    btn5.setText(Globe.history[5]);
                                    if (!TextUtils.isEmpty(Globe.history[6])) {
                                        btn6.setVisibility(View.VISIBLE);
                                        btn6.setText(Globe.history[6]);
                                        if (!TextUtils.isEmpty(Globe.history[7])) {
                                            btn7.setVisibility(View.VISIBLE);
                                            btn7.setText(Globe.history[7]);
                                            if (!TextUtils.isEmpty(Globe.history[8])) {
                                                btn8.setVisibility(View.VISIBLE);
                                                btn8.setText(Globe.history[8]);
                                                if (!TextUtils.isEmpty(Globe.history[9])) {
                                                    btn9.setVisibility(View.VISIBLE);
                                                    btn9.setText(Globe.history[9]);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        ;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout params are not applied.
        View rootView = inflater.inflate(
                R.layout.history_search_layout, null);
        initResourse(rootView);
        setListener();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initResourse(View rootView) {
        // These ids are the same ones that onClick switches on.
        btn0 = (Button) rootView.findViewById(R.id.history_btn0);
        btn1 = (Button) rootView.findViewById(R.id.history_btn1);
        btn2 = (Button) rootView.findViewById(R.id.history_btn2);
        btn3 = (Button) rootView
                .findViewById(R.id.history_btn3);
        btn4 = (Button) rootView
                .findViewById(R.id.history_btn4);
        btn5 = (Button) rootView
                .findViewById(R.id.history_btn5);
        btn6 = (Button) rootView
                .findViewById(R.id.history_btn6);
        btn7 = (Button) rootView
                .findViewById(R.id.history_btn7);
        btn8 = (Button) rootView
                .findViewById(R.id.history_btn8);
        btn9 = (Button) rootView
                .findViewById(R.id.history_btn9);
    }

    @Override
    protected void setListener() {
        // The ten history buttons are the only views given this listener, so every click that
        // reaches onClick comes from one of them.
        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting from onResume means history saved while another screen was in front, for example
        // by a search run from here, shows up when the user comes back.
        mHandler.sendEmptyMessage(MSG_INDEX_KEY);
    }

    //事件响应
    @Override
    public void onClick(View v) {
        // setText runs before save() and before searchEd is read, so the save and the query both
        // act on whatever setText leaves in the host activity.
        switch (v.getId()) {
            case R.id.history_btn0:
                ((SearchThinkTankScreen) getActivity()).setText(btn0.getText().toString());
                break;
            case R.id.history_btn1:
                ((SearchThinkTankScreen) getActivity()).setText(btn1.getText().toString());
                break;
            case R.id.history_btn2:
                ((SearchThinkTankScreen) getActivity()).setText(btn2.getText().toString());
                break;
            case R.id.history_btn3:
                ((SearchThinkTankScreen) getActivity()).setText(btn3.getText().toString());
                break;
            case R.id.history_btn4:
                ((SearchThinkTankScreen) getActivity()).setText(btn4.getText().toString());
                break;
            case R.id.history_btn5:
                ((SearchThinkTankScreen) getActivity()).setText(btn5.getText().toString());
                break;
            case R.id.history_btn6:
                ((SearchThinkTankScreen) getActivity()).setText(btn6.getText().toString());
                break;
            case R.id.history_btn7:
                ((SearchThinkTankScreen) getActivity()).setText(btn7.getText().toString());
                break;
            case R.id.history_btn8:
                ((SearchThinkTankScreen) getActivity()).setText(btn8.getText().toString());
                break;
            case R.id.history_btn9:
                ((SearchThinkTankScreen) getActivity()).setText(btn9.getText().toString());
                break;
            default:
                break;
        }
        //保存搜索记录
        ((SearchThinkTankScreen) getActivity()).save();
        // The search text goes to the result screen in the "PARAM" extra.
        Intent intent = new Intent(getActivity(), SearchArticleThinkTankScreen.class);
        intent.putExtra("PARAM", ((SearchThinkTankScreen) getActivity()).searchEd.getText().toString());
        startActivity(intent);
    }

}
