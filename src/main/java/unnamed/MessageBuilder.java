/*
 * Builder base that edits a mutable copy of an immutable default message and freezes it on build.
 * buildPartial makes the current instance immutable in place. ensureMutableInstance replaces a
 * frozen instance with a fresh mutable copy merged from it. clone gives the frozen instance to a
 * new builder obtained from the default message.
 */
package unnamed;

public abstract class MessageBuilder implements Cloneable {
    public final BaseMessage defaultInstance;
    public BaseMessage instance;

    public MessageBuilder(BaseMessage defaultMessage) {
        this.defaultInstance = defaultMessage;
        // A mutable default is refused, because every builder seeds its instance from it.
        if (defaultMessage.isMutable()) {
            Checks.reject("Default instance must be immutable.");
            throw null;
        }
        this.instance = defaultMessage.newMutableInstance();
    }

    public final BaseMessage build() {
        BaseMessage result = buildPartial();
        // Freezing happens before the initialization check, so the result is already immutable
        // when MessageNotInitializedException is thrown.
        if (BaseMessage.isInitialized(result, true)) {
            return result;
        }
        throw new MessageNotInitializedException();
    }

    public final BaseMessage buildPartial() {
        // A second call returns the same frozen instance without applying makeImmutable again.
        if (!this.instance.isMutable()) {
            return this.instance;
        }
        SchemaLookup.INSTANCE.schemaFor(this.instance.getClass()).makeImmutable(this.instance);
        this.instance.markImmutable();
        return this.instance;
    }

    public final void ensureMutableInstance() {
        if (this.instance.isMutable()) {
            return;
        }
        // A frozen instance is not edited. Instead, a new mutable copy is made from the default
        // and the frozen contents are merged into it.
        BaseMessage copy = this.defaultInstance.newMutableInstance();
        SchemaLookup.INSTANCE.schemaFor(copy.getClass()).mergeFrom(copy, this.instance);
        this.instance = copy;
    }

    @Override
    public final Object clone() {
        MessageBuilder messageBuilder = (MessageBuilder) this.defaultInstance.dynamicMethod(MessageOperation.NEW_BUILDER);
        // Both builders now share one frozen instance, and each makes its own copy on its next
        // ensureMutableInstance.
        messageBuilder.instance = buildPartial();
        return messageBuilder;
    }
}
