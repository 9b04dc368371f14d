// Stands for Firebase Messaging's TopicOperation (no registry serves it), under the name the code
// gives it: one pending topic change, operation "S" (subscribe) or "U" (unsubscribe) of a topic.
package messaging

class TopicChange(val operation: String, val topic: String)
