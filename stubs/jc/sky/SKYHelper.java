// Stand-in for the SKY framework's jc.sky.SKYHelper (not served by any registry): SKY's entry point: the
// screens it tracks, screen opening, toasts, and the live bizes that biz(Class) hands out.
package jc.sky;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jc.sky.core.SKYBiz;
import jc.sky.display.SKYIDisplay;
import jc.sky.modules.SKYModulesManage;

public class SKYHelper {
    private static SKYModulesManage modulesManage;
    private static final ScreenHelper SCREEN = new ScreenHelper();
    private static final List<SKYBiz<?>> BIZ = new CopyOnWriteArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final SKYIDisplay DISPLAY = new SKYIDisplay() {
        @Override
        public void intent(Class<? extends Activity> clazz) {
            Activity current = SCREEN.top();
            current.startActivity(new Intent(current, clazz));
        }
    };

    private static final SKYToast TOAST = new SKYToast();

    /** called once by the application's SKY setup */
    public static void init(SKYModulesManage modules) {
        modulesManage = modules;
    }

    public static SKYModulesManage getModulesManage() {
        return modulesManage;
    }

    public static ScreenHelper screenHelper() {
        return SCREEN;
    }

    public static <D extends SKYIDisplay> D display(Class<D> display) {
        return display.cast(DISPLAY);
    }

    public static SKYToast toast() {
        return TOAST;
    }

    /** the live biz implementing service, else one whose calls answer 0, false or null */
    public static <B> B biz(Class<B> service) {
        for (SKYBiz<?> biz : BIZ) {
            if (service.isInstance(biz)) {
                return service.cast(biz);
            }
        }
        return modulesManage.getMethods().empty(service);
    }

    /** SKYBiz reports itself here while it is attached to its screen */
    public static void bizAttached(SKYBiz<?> biz, boolean attached) {
        if (attached) {
            BIZ.add(biz);
        } else {
            BIZ.remove(biz);
        }
    }

    /** The activities created and not yet destroyed, and the one last resumed and not paused. */
    public static class ScreenHelper {
        private final List<Activity> activities = new CopyOnWriteArrayList<>();
        private Activity resumed;

        public void onCreate(Activity activity) {
            activities.add(activity);
        }

        public void onResume(Activity activity) {
            resumed = activity;
        }

        public void onPause(Activity activity) {
            if (resumed == activity) {
                resumed = null;
            }
        }

        /** a result arrives just before the activity resumes, and onResume tracks it then */
        public void onActivityResult(Activity activity) {
        }

        public void onDestroy(Activity activity) {
            activities.remove(activity);
            onPause(activity);
        }

        /** the activity in the foreground, null when none is */
        public Activity getCurrentActivity() {
            return resumed;
        }

        /** the activity in the foreground, else the last one created and not destroyed */
        Activity top() {
            return resumed != null ? resumed : activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public static class SKYToast {
        /** shows text as a short toast, on the main thread */
        public void show(final String text) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(modulesManage.getApplication(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
