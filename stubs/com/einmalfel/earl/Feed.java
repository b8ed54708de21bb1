// Stand-in for Earl's Feed (RSS parser, not served here): the type EarlParser hands back.
package com.einmalfel.earl;

public interface Feed {
}
