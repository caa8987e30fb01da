/*
 * Base for the app's fragments. onActivityCreated runs initView, initListener and initData in that
 * order. Either inflateLayout or bindButterKnife records the ButterKnife Unbinder that
 * onDestroyView releases. inflateLayout calls findViews on the new root before binding, so manual
 * lookups and annotated fields are both ready once it returns.
 */
package cn.renlario.aonicardv.module.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 给所有Fragment规定统一的入口
 */
public abstract class BaseFragment extends Fragment {

    private Unbinder unbinder;

    /**
     * 找到声明的View
     */
    public abstract void findViews(View rootView);

    /**
     * 初始化视图
     */
    public abstract void initView();

    /**
     * 初始化监听
     */
    public abstract void initListener();

    /**
     * 初始化数据
     */
    public abstract void initData();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are forwarded to the hosting activity's handler, so permission handling is done
        // by the activity rather than the fragment.
        getActivity().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 绑定ButterKnife注解
     */
    protected void bindButterKnife(Object target, View source) {
        unbinder = ButterKnife.bind(target, source);
    }

    protected View inflateLayout(int layoutId) {
        // Inflated with no parent, so the returned view is not attached to anything here.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        findViews(view);
        // Replaces any earlier unbinder. Only the most recent binding is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded for fragments that bound neither through inflateLayout nor bindButterKnife.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
