/*
 * Builds an ImageVector from a vector-drawable XML parser and returns it together with the
 * configuration flags gathered while parsing, in the form ImageVectorCache stores. The parser is
 * expected to sit on the root vector element, whose attributes create the builder. The loop then
 * hands each node to the Compose vector parser until the document ends, carrying the group nesting
 * depth through every call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.vector.res

import androidx.compose.ui.graphics.vector.compat.AndroidVectorParser
import androidx.compose.ui.graphics.vector.compat.createVectorImageBuilder
import androidx.compose.ui.graphics.vector.compat.isAtEnd
import androidx.compose.ui.graphics.vector.compat.parseCurrentVectorNode
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.util.Xml
import java.io.IOException
import org.xmlpull.v1.XmlPullParserException

object ImageVectorParser {
    @Throws(XmlPullParserException::class, IOException::class)
    fun parse(
        theme: Resources.Theme?,
        res: Resources,
        parser: XmlResourceParser
    ): ImageVectorCache.ImageVectorEntry {
        val attrs = Xml.asAttributeSet(parser)
        val stateParser = AndroidVectorParser(parser)
        val vectorBuilder = stateParser.createVectorImageBuilder(
            res,
            theme,
            attrs
        )

        // Walk the document node by node, tracking how deeply groups are nested
        var groupLevel = 0
        while (!parser.isAtEnd()) {
            // Each call returns the updated nesting depth, which has to be passed back in so that
            // group starts and ends pair up correctly.
            groupLevel = stateParser.parseCurrentVectorNode(
                res,
                attrs,
                theme,
                vectorBuilder,
                groupLevel
            )
            // Advances the cursor so the next iteration handles the following node.
            parser.next()
        }
        // stateParser.config holds the configuration flags gathered from the attributes read,
        // which clearOnConfigChange later checks.
        return ImageVectorCache.ImageVectorEntry(vectorBuilder.build(), stateParser.config)
    }
}
