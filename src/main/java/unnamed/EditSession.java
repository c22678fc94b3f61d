/*
 * Contract for an editing session: insert and delete text over a range of two positions, reset
 * from a Session and a Bundle, set a receiver, rerun and destroy.
 */
package unnamed;

import android.os.Bundle;

public interface EditSession {
    void delete(Position position, Position position2, CharSequence charSequence);

    void destroy();

    void insert(Position position, Position position2, CharSequence charSequence);

    void rerun();

    void reset(Session session, Bundle bundle);

    void setReceiver(Receiver receiver);
}
