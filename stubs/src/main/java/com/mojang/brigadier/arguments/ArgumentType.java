// Stand-in for Brigadier's argument type: parses one word of the typed line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Brigadier parses from a StringReader, not one word.
     */
    T parse(String word) throws CommandSyntaxException;
}
