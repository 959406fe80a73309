/*
 * Shows the "我的服务" screen, where each of four tiles opens its own service activity. initView runs
 * from onActivityCreated and attaches this fragment as the tiles' click listener, and onClick maps
 * each tile id to an activity.
 */
package com.zalvilix.doctor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilix.doctor.ExpertorActivity;
import com.zalvilix.doctor.OrderPlusActivity;
import com.zalvilix.doctor.PriDoctorActivity;
import com.zalvilix.doctor.ResponderActivity;
import com.zalvilix.doctor.data.net.OuthorityBean;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragment;

public class IndexFragmentServe extends BaseFragment implements View.OnClickListener{

    private LayoutInflater inflater;
    private OuthorityBean outhorityBean;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.index_fragment_serve, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs after super.onActivityCreated because the views are looked up through
        // getActivity().findViewById.
        initView();
    }
    
    private void initView(){
        TopBar topbar = (TopBar) getActivity().findViewById(R.id.serve_index_fragment_topbar);
        topbar.setTopbarTitle("我的服务");
        
        // Each of the four tiles gets a click listener.
        getActivity().findViewById(R.id.ask_anser_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.private_doctor_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.order_plus_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.expert_relayout_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch starts a plain Intent with no extras; any id not listed is ignored.
        switch (v.getId()) {

            //问答服务
            case R.id.ask_anser_layout:
                Intent intentAsk = new Intent(getActivity(), ResponderActivity.class);
                startActivity(intentAsk);
                break;

            //个人医生服务
            case R.id.private_doctor_layout:
                Intent intent = new Intent(getActivity(), PriDoctorActivity.class);
                startActivity(intent);
                break;
         
            //预约号源
            case R.id.order_plus_layout:
                Intent intentPlus = new Intent(getActivity(), OrderPlusActivity.class);
                startActivity(intentPlus);
                break;

            // Expert team tile; opens ExpertorActivity.
            case R.id.expert_relayout_layout:
                /*****************专家团队***********************/
                Intent intentExpert = new Intent(getActivity(), ExpertorActivity.class);
                startActivity(intentExpert);
                break;
                
            default:
                break;
        }
    }

	
}
