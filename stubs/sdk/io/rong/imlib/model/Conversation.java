// Stand-in for the Rong IM SDK's Conversation (a chat cloud service's conversation model): only its type enum,
// whose names are lower-case.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private"), GROUP("group"), DISCUSSION("discussion"), SYSTEM("system"), PUBLIC_SERVICE("public_service");

        private final String mName;

        ConversationType(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
