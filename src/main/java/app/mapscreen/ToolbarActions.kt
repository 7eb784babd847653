/*
 * Supplies ready-made composable content for toolbar and menu slots: icons, a placeholder label
 * and a logout row, each read from the shared accentColor theme value and from app resources.
 * Callers pass these lambdas into components that take content slots, so the visuals stay in one
 * place. The search, close and more icons are dimmed by copying accentColor with
 * ContentAlpha.medium, while the asset search label is dimmed through an alpha modifier. The back
 * icon sets no tint, so it takes whatever content color the surrounding component provides.
 */
package app.mapscreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.callador.atidriver.R
import theme.accentColor

/**
 * Each member is a val, so every lambda is created once and reused by all callers.
 * logoutMenuItemContent has a RowScope receiver, so it can only be invoked where a RowScope is in
 * scope. Its Modifier.weight(1f) lets the label fill the leftover width, which pushes the sign-out
 * icon to the row's end.
 */
object ToolbarActions {
    /**
     * Provides the composable lambda for search button
     *
     */
    val searchButtonContent: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            "search",
            modifier = Modifier.size(24.dp),
            tint = accentColor,
        )
    }

    /**
     * Provides the composable lambda for back button
     *
     */
    val backButtonContent: @Composable () -> Unit = {
        Icon(
            Icons.Default.ArrowBack,
            "back",
            modifier = Modifier.size(24.dp),
        )
    }

    /**
     * Provides the composable lambda for the asset search text
     *
     */
    val assetSearchButtonContent: @Composable () -> Unit = {
        val textModifier = Modifier.alpha(ContentAlpha.medium)
        Text(
            text = stringResource(R.string.lbl_asset_search),
            modifier = textModifier,
            color = accentColor,
            fontSize = 16.sp,
        )
    }

    /**
     * Provides the composable lambda for the search icon
     *
     */
    val searchIconContent: @Composable () -> Unit = {
        val iconTint = accentColor.copy(alpha = ContentAlpha.medium)
        Icon(
            Icons.Default.Search,
            contentDescription = "Search Icon",
            tint = iconTint,
        )
    }

    /**
     * Provides the composable lambda for close icon
     *
     */
    val closeIconContent: @Composable () -> Unit = {
        val iconTint = accentColor.copy(alpha = ContentAlpha.medium)
        Icon(
            Icons.Default.Close,
            contentDescription = "Close Icon",
            tint = iconTint,
        )
    }

    /**
     * Provides the composable lambda for more icon
     *
     */
    val moreIconContent: @Composable () -> Unit = {
        val iconTint = accentColor.copy(alpha = ContentAlpha.medium)
        Icon(
            Icons.Default.MoreVert,
            contentDescription = "More Icon",
            tint = iconTint,
        )
    }

    /**
     * Provides the composable lambda for logout dropdown item
     *
     */
    val logoutMenuItemContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.lbl_logout),
            modifier = Modifier.weight(1f),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
        Icon(
            painterResource(id = R.drawable.ic_sign_out),
            contentDescription = "Logout Icon",
        )
    }
}
