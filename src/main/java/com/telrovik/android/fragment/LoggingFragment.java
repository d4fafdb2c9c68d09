/*
 * Writes a log line when the fragment is created, when its view is being created and after the
 * view exists, and otherwise keeps the default Fragment behavior. Subclasses that override these
 * callbacks must call super, or the matching log line is lost.
 */
package com.telrovik.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrovik.android.utils.LogUtils;

public class LoggingFragment extends Fragment{

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    LogUtils.logMessage("--------create");
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    LogUtils.logMessage("--------onCreateView");
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    LogUtils.logMessage("--------viewcreate");
  }
}
