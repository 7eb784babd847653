/*
 * Declares a contract for sending a command with a Bundle payload to one script or broadcasting it
 * from a sender, for adding, filtering and counting stored entries per script, and for reading
 * settings with optional metadata.
 */
package app.bridge;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface ServiceBridge
{
    void broadcastMessage(String senderId, String command, Bundle payload);
    void sendMessage(String scriptId, String command, Bundle payload);
    void addEntry(StoredEntry entry);
    List<StoredEntry> getEntries(String scriptId, String filter);
    int getCount(String scriptId);
    Map<String, Object> getSettings(boolean includeMetadata);

    class StoredEntry
    {
        public String scriptId;
        public String key;
        public String type;
        public Object value;
        public long createdAt;
        public long updatedAt;
        public long expiresAt;
    }
}
