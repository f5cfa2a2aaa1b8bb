// Stand-in for the protoc output of an ad SDK's "message ByteStringStore { bytes data = 1; }"
// (not served): the message and its builder, holding the one bytes field.
package unnamed;

import com.google.protobuf.ByteString;

public final class ByteStringStoreOuterClass {
    private ByteStringStoreOuterClass() {
    }

    public static final class ByteStringStore {
        private final ByteString data;

        private ByteStringStore(ByteString data) {
            this.data = data;
        }

        public ByteString getData() {
            return data;
        }

        public Builder toBuilder() {
            return new Builder().setData(data);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ByteString data = ByteString.EMPTY;

            public ByteString getData() {
                return data;
            }

            public Builder setData(ByteString value) {
                if (value == null) throw new NullPointerException();
                data = value;
                return this;
            }

            public ByteStringStore build() {
                return new ByteStringStore(data);
            }
        }
    }
}
