package app.events;

import channel.ResultChannel;
import channel.ResultSink;

import result.Match;
import result.NoMatch;

public final class EventDispatcher {
    public final Matcher matcher;
    public final ResultSink responder;

    public EventDispatcher(Matcher matcher, ResultSink resultSink) {
        this.matcher = matcher;
        this.responder = resultSink;
    }

    public final void dispatch(Object obj) {
        Matcher matcher = this.matcher;
        ((ResultChannel) this.responder).push(matcher.matches(obj) ? new Match(matcher.get()) : NoMatch.INSTANCE);
    }
}
