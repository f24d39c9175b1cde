package net.lucode.hackware.magicindicator.b.a.a;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Subclasses call b() after their data changes so that every registered observer is notified.
 */
public abstract class a_2 {

    private final DataSetObservable a_4 = new DataSetObservable();

    public abstract int a();

    public abstract c_2 a(Context context);

    public abstract d a(Context context, int index);

    /**
     * Returns 1 for every index unless a subclass overrides it.
     */
    public float b(Context context, int index) {
        return 1f;
    }

    public final void a(DataSetObserver observer) {
        a_4.registerObserver(observer);
    }

    public final void b(DataSetObserver observer) {
        a_4.unregisterObserver(observer);
    }

    public final void b() {
        a_4.notifyChanged();
    }
}
