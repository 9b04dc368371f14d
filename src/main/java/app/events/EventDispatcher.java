/*
 * Turns each value passed to dispatch into a constraints state and offers it to a producer
 * channel. The state is ConstraintsNotMet carrying the controller's reason when the controller
 * reports the value as constrained, and otherwise the ConstraintsMet singleton.
 */
package app.events;

import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.channels.ProducerScope;

import androidx.work.impl.constraints.ConstraintsState;
import androidx.work.impl.constraints.controllers.ConstraintController;

public final class EventDispatcher {
    public final ConstraintController matcher;
    public final ProducerScope responder;

    public EventDispatcher(ConstraintController matcher, ProducerScope resultSink) {
        this.matcher = matcher;
        this.responder = resultSink;
    }

    public final void dispatch(Object obj) {
        ConstraintController matcher = this.matcher;
        ((SendChannel) this.responder).offer(matcher.isConstrained(obj) ? new ConstraintsState.ConstraintsNotMet(matcher.getReason()) : ConstraintsState.ConstraintsMet.INSTANCE);
    }
}
