/*
 * Process-wide publish/subscribe point: callers take the lazily created singleton and register
 * java.util.Observer instances. notifyChanged passes a value to every registered observer through
 * an ObservableSubject, which is created on the first addObserver. Until an observer has been
 * added, removal and notification do nothing.
 */
package d.b.a.c.event;

import d.b.a.c.observable.ObservableSubject;

import java.util.Observer;

public class EventHub {
    public static volatile EventHub instance;
    public ObservableSubject observable;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to every
     * thread that reads it.
     */
    public static EventHub getInstance(){
        if (instance == null){
            synchronized (EventHub.class){
                if (instance == null)
                    instance = new EventHub();
            }
        }
        return instance;
    }

    public void addObserver(Observer observer){
        if(observable == null)
            observable = new ObservableSubject();
        observable.addObserver(observer);
    }

    public void removeObserver(Observer observer){
        if (observable != null)
            observable.deleteObserver(observer);
    }

    public boolean isActive() {
        return false;
    }

    public void notifyChanged(Object value){
        if (observable != null)
            observable.publish(value);
    }
}
