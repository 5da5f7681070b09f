// Stand-in for the SKY framework's jc.sky.core.SKYBiz (not served by any registry): base of a screen's
// biz: ui() reaches the screen on the main thread until detach, http() the Retrofit services, biz()
// the other live bizes.
package jc.sky.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import jc.sky.SKYHelper;
import jc.sky.modules.methodProxy.SKYMethods;

public abstract class SKYBiz<UI> implements SKYMethods.Alive {
    private UI ui;
    private volatile boolean attached;

    /** called by SKYActivity once the biz is made for its screen */
    @SuppressWarnings("unchecked")
    public void attach(Object screen) {
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        Class<UI> uiType = (Class<UI>) ((ParameterizedType) type).getActualTypeArguments()[0];
        ui = SKYHelper.getModulesManage().getMethods().mainThread(uiType, screen, this);
        attached = true;
        SKYHelper.bizAttached(this, true);
    }

    @Override
    public boolean isAlive() {
        return attached;
    }

    protected UI ui() {
        return ui;
    }

    protected <H> H http(Class<H> service) {
        return SKYHelper.getModulesManage().getRetrofit().create(service);
    }

    protected <B> B biz(Class<B> service) {
        return SKYHelper.biz(service);
    }

    public void detach() {
        attached = false;
        SKYHelper.bizAttached(this, false);
    }
}
