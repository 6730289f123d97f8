/*
 * Declares the listener interfaces through which the point task classes report results to callers.
 * The sub-interfaces extend PointCallback, so a task can end with onFinish instead of a result
 * when the server reports an invalid token.
 */
package com.seltezo.point;

import com.seltezo.point.presenter.PersonalPointWork;
import com.seltezo.point.presenter.PointResourceInfo;

import java.util.List;

public class PointCallbacks {

    public interface PointCallback {
        void onFinish();
    }

    public interface ResourceListCallback {
        void onListLoaded(List<PointResourceInfo> resources);
    }

    public interface WorkCallback extends PointCallback {
        void onWorkLoaded(PersonalPointWork work);
    }

    public interface ConsumeCallback extends PointCallback {
        void onConsumeResult(boolean success, String orderId, int errCode);
    }

    public interface ResultCallback extends PointCallback {
        void onResult(boolean success);
    }
}
