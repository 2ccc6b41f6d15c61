/*
 * An Observable whose publish marks it changed first, because notifyObservers delivers nothing
 * otherwise.
 */
package d.b.a.c.observable;

import java.util.Observable;

public class ObservableSubject extends Observable {
    public ObservableSubject() {
    }

    public void publish(Object message) {
        this.setChanged();
        this.notifyObservers(message);
    }
}
