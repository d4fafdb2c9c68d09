/*
 * Shows the driver's certification ranks as a vertical timeline with training, exam and order
 * steps for each rank. The trainValidate request in onLoadMore stores a MyDriverLevBean in
 * driverLev and calls showRankList to rebuild the rows in levList. Pull-down refresh and onResume
 * both go through onRefreshData, and load-more is switched off in onViewCreated. The @Event
 * handlers open the appeal, rank and accept-job screens.
 */
package com.telrovik.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.android.activity.train.AcceptJobNotifActivity;
import com.telrovik.android.activity.train.AppealActivity;
import com.telrovik.android.activity.train.LevActivity;
import com.telrovik.android.activity.train.TrainVideoListActivity;
import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.base.BaseFragment;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.DriverLevBean;
import com.telrovik.android.bean.MyDriverLevBean;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.dg.R;
import com.telrovik.android.session.UserSession;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_train)
public class TrainFragment extends BaseFragment
{
  @ViewInject(R.id.listView)
  private ListView listView;

  @ViewInject(R.id.refreshLayout)
  private TwinklingRefreshLayout refreshLayout;

  /**
   * Latest trainValidate reply; null until the first reply arrives and replaced by each later one.
   */
  private MyDriverLevBean driverLev;
  @ViewInject(R.id.tv_my_lev)
  private TextView myLevView;
  @ViewInject(R.id.ll_lev_list)
  private LinearLayout levList;
  @ViewInject(R.id.ll_lev_time_line)
  private LinearLayout levTimeLine;

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Load-more is disabled, though the listener below still forwards it to onLoadMore.
    refreshLayout.setEnableLoadmore(false);
    refreshLayout.setOnRefreshListener(new RefreshListenerAdapter()
    {
      @Override
      public void onRefresh(TwinklingRefreshLayout refreshLayout)
      {
        onRefreshData();
      }

      @Override
      public void onLoadMore(TwinklingRefreshLayout refreshLayout)
      {
        super.onLoadMore(refreshLayout);
        TrainFragment.this.onLoadMore();
      }
    });
  }

  @Override
  public void onResume()
  {
    super.onResume();
    onRefreshData();
  }

  @Override
  public void initViews()
  {
    super.initViews();
    hideLeftButton();
    setTitle("培训认证");
  }

  @Event(R.id.btn_appeal)
  private void appeal(View v)
  {
    openActivity(AppealActivity.class);
  }

  @Event(R.id.ll_lev)
  private void lev(View v)
  {
    openActivity(LevActivity.class);
  }

  @Event(R.id.ll_accept_info)
  private void acceptInfo(View v)
  {
      openActivity(AcceptJobNotifActivity.class);
  }

  @Override
  public void onLoadMore()
  {
    super.onLoadMore();
      // No page or user parameter is added; the whole rank list and the driver's state come back
      // in one response, read from response.data.
      HttpRequest.create().setUri("/index/train/trainValidate")
              .setBeanClass(MyDriverLevBean.class)
              .setShowLoading(false)
              .setListener(new HttpRequest.ApiCallback()
              {
                @Override
                public void onResponse(BaseResponse response)
                {
                  // Both spinners are stopped whether the request succeeds or fails.
                  x.task().post(new Runnable()
                  {
                    @Override
                    public void run()
                    {
                      refreshLayout.finishRefreshing();
                      refreshLayout.finishLoadmore();
                    }
                  });
                  driverLev = (MyDriverLevBean) response.data;
                  showRankList();
                }

                @Override
                public void onFailure(String msg)
                {
                  x.task().post(new Runnable()
                  {
                    @Override
                    public void run()
                    {
                      refreshLayout.finishRefreshing();
                      refreshLayout.finishLoadmore();
                    }
                  });
                }
              }).execute();
  }

  /**
   * Rebuilds the rank rows from driverLev, giving each row one of three states relative to
   * current. Ranks below current are complete (full icon, green connectors). current itself is in
   * progress (half icon, green above and gray below). Ranks above it are locked (gray buttons,
   * empty icon). Only unlocked rows get click handlers and pass/fail marks.
   */
  private void showRankList()
  {
    if (driverLev != null && driverLev.driver_info != null)
    {
      // The label is left unchanged when driver_info is missing.
      myLevView.setText("我的认证等级: " + driverLev.driver_info.name);
    }
    // Without driver_info the driver is taken as a newcomer, below every rank (id 0).
    if (driverLev != null && driverLev.rank_list != null && driverLev.rank_list.size() > 0)
    {
      // Old rows are removed first so a refresh does not duplicate them; with an empty or missing
      // rank_list the old rows stay.
      levList.removeAllViews();
      int myLevId = driverLev.driver_info == null ? 0 : driverLev.driver_info.id;
      // current becomes the first rank id above the driver's, or the last rank's id if none is
      // higher. Example: with ids 1, 2, 3, myLevId 1 gives 2, myLevId 0 gives 1, and myLevId 3
      // never breaks and gives 3. This depends on rank_list being in ascending id order.
      int current = 0;
      for (DriverLevBean bean: driverLev.rank_list)
      {
        if (bean.id > myLevId)
        {
          current = bean.id;
          break;
        }
        else
        {
          current = bean.id;
        }
      }

      for (int i = 0; i < driverLev.rank_list.size(); i++)
      {
        final DriverLevBean lev = driverLev.rank_list.get(i);
        View view = View.inflate(getActivity(), R.layout.layout_driver_lev_item, null);
        // Each row is a fixed 105 dp tall, converted to pixels by DensityUtil.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(105)));
        levList.addView(view);
        ImageView ivLev = (ImageView) view.findViewById(R.id.iv_lev);
        View topView = view.findViewById(R.id.v_top);
        View bottomView = view.findViewById(R.id.v_bottom);
        // The first row has no connector above it and the last row none below, so the line starts
        // and ends at the outer icons; a single-rank list hides both.
        if (i == 0)
        {
          topView.setVisibility(View.GONE);
        }
        if (i == driverLev.rank_list.size() - 1)
        {
          bottomView.setVisibility(View.GONE);
        }
          TextView btnVideo = (TextView) view.findViewById(R.id.btn_video);
        TextView btnKaoshi = (TextView) view.findViewById(R.id.btn_kaoshi);
        TextView btnOrder = (TextView) view.findViewById(R.id.btn_order);
        TextView tvLevTitle = (TextView) view.findViewById(R.id.tv_lev_title);
        tvLevTitle.setText(lev.name);
        TextView tvPass1 = (TextView) view.findViewById(R.id.tv_pass1);
        TextView tvPass2 = (TextView) view.findViewById(R.id.tv_pass2);
        TextView tvPass3 = (TextView) view.findViewById(R.id.tv_pass3);
        TextView tvNotPass1 = (TextView) view.findViewById(R.id.tv_not_pass1);
        TextView tvNotPass2 = (TextView) view.findViewById(R.id.tv_not_pass2);
        TextView tvNotPass3 = (TextView) view.findViewById(R.id.tv_not_pass3);

        TextView cannotDid1View = (TextView) view.findViewById(R.id.tv_cannot_did1);
        TextView cannotDid2View = (TextView) view.findViewById(R.id.tv_cannot_did2);
        TextView cannotDid3View = (TextView) view.findViewById(R.id.tv_cannot_did3);
        // A locked rank gets only the gray styling: no click listeners are set here and no pass
        // marks are shown.
        if (lev.id > current)
        {
          btnVideo.setBackgroundResource(R.drawable.bg_btn_gray);
          btnKaoshi.setBackgroundResource(R.drawable.bg_btn_gray);
          btnOrder.setBackgroundResource(R.drawable.bg_btn_gray);
          ivLev.setImageResource(R.drawable.icon_none);
        }
        else
        {
          // With myLevId 3 and ids 1 to 3, current is 3, so the driver's own top rank is drawn
          // half rather than full.
          if (lev.id == current)
          {
            topView.setBackgroundColor(getResources().getColor(R.color.default_green));
            bottomView.setBackgroundColor(getResources().getColor(R.color.default_gray));
            ivLev.setImageResource(R.drawable.icon_half);
          }
          else
          {
            topView.setBackgroundColor(getResources().getColor(R.color.default_green));
            bottomView.setBackgroundColor(getResources().getColor(R.color.default_green));
            ivLev.setImageResource(R.drawable.icon_full);
          }
          // The rank is put into the intent as the extra "lev" for the video list screen.
          view.findViewById(R.id.btn_video).setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              Intent intent = new Intent(getActivity(), TrainVideoListActivity.class);
              intent.putExtra("lev", lev);
              startActivity(intent);
            }
          });
          view.findViewById(R.id.btn_kaoshi).setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              // Checks run in this order and only the first unmet one is shown as a toast: deposit
              // paid, training materials viewed, then order count met; the order check is skipped
              // when order_num is 0.
              if (UserSession.getCurrentUser().isdeposit != 1)
              {
                showToast("对不起，您还没有缴纳押金");
              }
              else if (lev.training_materials_view_status != 1)
              {
                showToast("对不起，您还没有完成培训课程");
              }
              else if (lev.order_num != 0 && lev.order_num_complete_status != 1)
              {
                showToast("对不起，您完成的订单量未达标");
              }
              else
              {
                // Only when all checks pass is the exam opened as a web page under
                // ApiConfig.baseUrl, with user id, token and rank id in the query string.
                String url = ApiConfig.baseUrl + "/exam/exam.html?user_id=" + UserSession.getUserId() + "&token="
                        + UserSession.getToken() + "&rank_id=" + lev.id;
                ((BaseActivity) getActivity()).openWebPageWithTitle(url, "认证考试");
              }
            }
          });

          // All three cannot-do notes are hidden for unlocked ranks; one mark of each
          // pass/not-pass pair is then shown, except for the order pair when order_num is 0.
          cannotDid1View.setVisibility(View.GONE);
          cannotDid2View.setVisibility(View.GONE);
          cannotDid3View.setVisibility(View.GONE);

          if (lev.training_materials_view_status == 1)
          {
            tvPass1.setVisibility(View.VISIBLE);
          }
          else
          {
            tvNotPass1.setVisibility(View.VISIBLE);
          }
          // The exam button's color follows the exam result: green when passed, red otherwise.
          if (lev.user_paper_exam_status == 1)
          {
            btnKaoshi.setBackgroundResource(R.drawable.bg_btn_green);
            tvPass2.setVisibility(View.VISIBLE);
          }
          else
          {
            btnKaoshi.setBackgroundResource(R.drawable.bg_btn_red);
            tvNotPass2.setVisibility(View.VISIBLE);
          }
          // With order_num 0 the order button is hidden and neither order mark is shown, matching
          // the exam check that skips the order test in that case.
          if (lev.order_num == 0)
          {
            cannotDid3View.setVisibility(View.GONE);
            view.findViewById(R.id.btn_order).setVisibility(View.GONE);
          }
          else
          {
            if (lev.order_num_complete_status == 1)
            {
              tvPass3.setVisibility(View.VISIBLE);
            }
            else
            {
              tvNotPass3.setVisibility(View.VISIBLE);
            }
          }
        }
      }
    }
  }
}
