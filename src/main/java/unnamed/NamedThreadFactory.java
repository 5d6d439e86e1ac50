/*
 * Wraps a thread factory so that each thread it creates is renamed to the prefix followed by a
 * shared counter, padded to at least two digits.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final String namePrefix;
    public final ThreadFactory delegate;
    public final ThreadCounter threadCounter;

    public NamedThreadFactory(ThreadFactory threadFactory, String prefix, ThreadCounter counter) {
        this.delegate = threadFactory;
        this.namePrefix = prefix;
        this.threadCounter = counter;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread newThread = this.delegate.newThread(runnable);
        StringBuilder sb = new StringBuilder();
        sb.append(this.namePrefix);
        // The counter is incremented atomically through ThreadCounter.UPDATER, so concurrent calls
        // get distinct numbers.
        String count = String.valueOf(ThreadCounter.UPDATER.incrementAndGet(this.threadCounter));
        CharSequence number;
        // A count of two or more digits is used as it is, so count 123 gives prefix plus "123".
        // Count 7 takes the padding branch and gives prefix plus "07".
        if (2 <= count.length()) {
            number = count.subSequence(0, count.length());
        } else {
            // Left-pad the counter with zeros to two digits.
            StringBuilder padded = new StringBuilder(2);
            // length is 1 for a one-digit count, so the loop appends exactly one zero.
            int length = 2 - count.length();
            if (1 <= length) {
                int i = 1;
                while (true) {
                    padded.append('0');
                    if (i == length) {
                        break;
                    }
                    i++;
                }
            }
            padded.append(count);
            number = padded;
        }
        sb.append(number.toString());
        newThread.setName(sb.toString());
        return newThread;
    }
}
