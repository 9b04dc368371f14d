package result;

/**
 * What ListenerManager (type 5) keeps in its map for an AB1562 control: the entries it casts to
 * MmiFlowWrapper.
 */
public interface MmiResultListener {
}
