/*
 * Builds and edits ByteStringStore protobuf messages, whose only field is one bytes value, through
 * a Kotlin DSL. A Dsl wraps a message builder, and copy turns an existing message into a builder,
 * runs the block against it and builds a new message.
 */
@file:OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)

package unnamed

/**
 * ```
 * message ByteStringStore {
 *   bytes data = 1;
 * }
 * ```
 */
public object ByteStringStoreKt {
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: unnamed.ByteStringStoreOuterClass.ByteStringStore.Builder
  ) {
    public companion object {
      /**
       * Published so that the inline copy function can call it from other modules.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: unnamed.ByteStringStoreOuterClass.ByteStringStore.Builder): unnamed.ByteStringStoreKt.Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): unnamed.ByteStringStoreOuterClass.ByteStringStore = _builder.build()

    /**
     * `bytes data = 1;`
     */
    public var data: com.google.protobuf.ByteString
      @JvmName("getData")
      get() = _builder.getData()
      @JvmName("setData")
      set(value) {
        // Writes straight to the wrapped builder, so an assignment in a copy block shows up in the
        // built message.
        _builder.setData(value)
      }

  }
}
@kotlin.jvm.JvmSynthetic
public inline fun unnamed.ByteStringStoreOuterClass.ByteStringStore.copy(block: unnamed.ByteStringStoreKt.Dsl.() -> kotlin.Unit): unnamed.ByteStringStoreOuterClass.ByteStringStore =
  unnamed.ByteStringStoreKt.Dsl._create(this.toBuilder()).apply { block() }._build()
