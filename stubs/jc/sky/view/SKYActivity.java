// Stand-in for the SKY framework's jc.sky.view.SKYActivity (not served by any registry): a screen built
// from a SKYBuilder, with its views bound by ButterKnife and a biz B (the class named like B without its
// leading "I", in B's package) whose void calls run on a background thread.
package jc.sky.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import jc.sky.SKYHelper;
import jc.sky.core.SKYBiz;

public abstract class SKYActivity<B> extends AppCompatActivity {
    private B biz;
    private SKYBiz<?> bizImpl;
    private Unbinder unbinder;

    protected abstract SKYBuilder build(SKYBuilder builder);

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SKYHelper.screenHelper().onCreate(this);
        setContentView(build(new SKYBuilder()).layoutId);
        unbinder = ButterKnife.bind(this);
        createBiz();
        initData(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    private void createBiz() {
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        Class<B> service = (Class<B>) ((ParameterizedType) type).getActualTypeArguments()[0];
        String name = service.getName();
        int dot = name.lastIndexOf('.');
        try {
            Constructor<?> c = Class.forName(name.substring(0, dot + 1) + name.substring(dot + 2))
                    .getDeclaredConstructor();
            c.setAccessible(true);
            bizImpl = (SKYBiz<?>) c.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no biz for " + name, e);
        }
        bizImpl.attach(this);
        biz = SKYHelper.getModulesManage().getMethods().background(service, bizImpl);
    }

    protected B biz() {
        return biz;
    }

    /** called once as the screen is destroyed: the biz stops reaching it */
    protected void detach() {
        bizImpl.detach();
    }

    protected void onKeyBack() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SKYHelper.screenHelper().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SKYHelper.screenHelper().onPause(this);
    }

    @Override
    protected void onDestroy() {
        detach();
        unbinder.unbind();
        super.onDestroy();
        SKYHelper.screenHelper().onDestroy(this);
    }
}
