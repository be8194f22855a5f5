/*
 * Exposes the Value elements of a protobuf array message as a list.
 */
package app.firestore;

import com.google.firestore.v1.Value;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface ArrayValueOrBuilder extends MessageLiteOrBuilder {

  List<Value> getValuesList();
}
