/*
 * Shared Compose building blocks for the map screen: loading indicators, styled text, dividers and
 * alert dialogs, plus composables that open system settings, the store listing or the
 * location-resolution prompt. The dialogs take string resource ids and callbacks and keep no state
 * of their own, except ErrorDialog, which remembers an open flag. Closing any other dialog is up
 * to the caller, who must stop composing it. buildErrorAction maps each AppFailure case to an
 * ErrorMsgNAction carrying texts and an Outcome. OnBottomReached connects a list's scroll position
 * to a paging callback through SnapshotValueProvider and InvokeWhenTrueCollector.
 */
package app.mapscreen

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.location.MapDefaults.Outcome
import failure.AppFailure
import com.google.android.gms.common.api.ResolvableApiException
import com.callador.atidriver.R
import com.callador.atidriver.core.model.ErrorMsgNAction

@Composable
fun LoadingIndicatorBox(isLoading: Boolean) {
    // Nothing is composed when isLoading is false, so the row takes no space at all rather than
    // leaving a 20.dp gap.
    if (isLoading) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CircularProgressIndicator(
                color = MaterialTheme.colors.primary
            )
        }
    }
}

@Composable
fun LoadingDialog(message: String = stringResource(R.string.loading)) {
    // onDismissRequest does nothing and both dismiss paths are turned off, so the user cannot
    // close this dialog; it stays on screen until the caller stops calling LoadingDialog.
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Row(
            modifier = Modifier
                .size(width = 150.dp, height = 100.dp)
                .background(Color.White, RoundedCornerShape(12.dp)),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CircularProgressIndicator(color = MaterialTheme.colors.primary)
            Text(text = message, modifier = Modifier.padding(8.dp))
        }
    }
}

@Composable
fun CaptionText(text : String) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.SansSerif
    )
}

@Composable
fun BodyText(text : String) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 13.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.SansSerif
    )
}


@Composable
fun HeadingText(textStringId : Int, topV: Int, startV : Int) {
    // topV and startV are plain integers turned into dp; for example, 8 and 16 give 8.dp top
    // padding and 16.dp start padding.
    Text(
        text = stringResource(id = textStringId),
        modifier = Modifier.padding(start = startV.dp, top = topV.dp),
        color = colorResource(R.color.heading_color),
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif
    )
}

@Composable
fun LabelInfoRow(label: String, info: String, infoColor : Color? = null, infoStyle : FontWeight = FontWeight.Normal) {
    // Builds one Text from two spans: the label in medium-weight black, and the info in infoColor
    // (or the detail_info colour when infoColor is null) with infoStyle as its weight. Each span
    // gets a leading space, so label "Status:" and info "Active" render as " Status: Active".
    Text(
        text = buildAnnotatedString {

            withStyle(
                style = SpanStyle(
                    color = colorResource(id = R.color.black),
                    fontWeight = FontWeight.Medium,
                    fontStyle = FontStyle.Normal,
                    fontFamily = FontFamily.SansSerif
                )
            ) {
                append(" $label")
            }

            withStyle(
                style = SpanStyle(
                    color = infoColor ?: colorResource(id = R.color.detail_info),
                    fontWeight = infoStyle,
                    fontStyle = FontStyle.Normal,
                    fontFamily = FontFamily.SansSerif
                )
            ) {
                append(" $info")
            }
        },
        modifier = Modifier.padding(start = 16.dp),
        fontSize = 14.sp
    )

}

@Composable
fun Divider() {
    // The named arguments match only the material Divider, so this call does not recurse into the
    // parameterless Divider declared here.
    Divider(
        modifier = Modifier.padding(end = 16.dp),
        color = colorResource(id = R.color.separator_color),
        thickness = 1.dp,
        startIndent = 16.dp
    )
}

@Composable
fun DividerWithSpacing() {
    Spacer(modifier = Modifier.height(8.dp))

    // The name is qualified because in Kotlin an explicit import outranks a declaration in the
    // same package, so a bare Divider() would pick the imported material one with its default
    // styling.
    app.mapscreen.Divider()

    Spacer(modifier = Modifier.height(8.dp))
}

@Composable
fun SmallText(msg: Int) {
    Text(
        text = stringResource(id = msg),
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal
    )
}

@Composable
fun TextButtonItem(textStringId: Int, onClickAction: () -> Unit) {
    TextButton(onClick = onClickAction) {
        // The label is upper-cased with the current locale list, so the casing follows the
        // device's language rules.
        Text(stringResource(id = textStringId).toUpperCase(LocaleList.current))
    }
}

@Composable
fun HintText(msg: Int) {
    // Resource id 0 is never valid, so callers pass 0 to leave out the title; stringResource would
    // fail if given 0.
    if (msg != 0) {
        Text(
            text = stringResource(id = msg),
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

@Composable
fun ActionDialog(dialogTitle: Int, dialogText: Int, buttonText: Int, onConfirm: () -> Unit) {
    // Back press, outside taps and onDismissRequest all do nothing. The confirm button is the only
    // way to act, and it only calls onConfirm, so the caller must stop composing the dialog to
    // close it.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            TextButtonItem(textStringId = buttonText, onClickAction = onConfirm)
        },
        title = {
            HintText(msg = dialogTitle)
        },
        text = {
            SmallText(msg = dialogText)
        },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    )
}

/**
 * A dismiss request runs the same onNegativeButtonClick as the negative button, but the properties
 * turn off back press and outside taps, so in practice only the two buttons act.
 */
@Composable
fun ConfirmationDialog(
    title: Int,
    text: Int,
    positiveButtonLabel: Int,
    negativeButtonLabel: Int,
    onNegativeButtonClick: () -> Unit,
    onPositiveButtonClick: () -> Unit
) {
    // The negative action occupies the confirm slot, the positive one the dismiss slot.
    AlertDialog(
        onDismissRequest = onNegativeButtonClick,
        confirmButton = {
            TextButtonItem(textStringId = negativeButtonLabel, onClickAction = onNegativeButtonClick)
        },
        dismissButton = {
            TextButtonItem(textStringId = positiveButtonLabel, onClickAction = onPositiveButtonClick)
        },
        title = {
            HintText(msg = title)
        },
        text = {
            SmallText(msg = text)
        },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    )
}

@Composable
fun ErrorDialog(
    title: String = stringResource(id = R.string.error),
    errorMessage: String,
    retryText: Int? = null,
    action: (() -> Unit)? = null
) {
    // An empty message shows nothing. AppFailure.None maps to an empty message, so it never opens
    // a dialog.
    if (errorMessage.isEmpty()) return;

    // The flag is remembered without a key. Once the user closes the dialog, it stays closed
    // through recompositions that keep a non-empty message, even if the text changes.
    val openDialog = remember { mutableStateOf(true) }

    if (openDialog.value) {
        // Both the button and a dismiss request set the flag to false, but only the button also
        // runs action.
        AlertDialog(
            onDismissRequest = { openDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    openDialog.value = false
                    action?.invoke()
                }) {
                    // Only whether retryText is null matters here: a non-null value picks
                    // R.string.setting and null picks R.string.ok.
                    Text(text = stringResource(id = if (retryText != null) R.string.setting else R.string.ok))
                }
            },
            title = {
                Text(text = title, fontSize = 20.sp, fontWeight = FontWeight.Medium)
            },
            text = { Text(text = errorMessage) },
        )
    }
}

fun openAppSettings(context: Context) {
    // The package: URI built from this app's own packageName makes the settings screen open on
    // this app's details page.
    val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", context.packageName, null)
    )
    context.startActivity(intent)
}

@Composable
fun buildErrorAction(errorState: AppFailure): ErrorMsgNAction {
    // The when is used as a value and has no else branch, so every AppFailure case must be listed,
    // and a new one stops compilation until it gets a branch here. NoInternet and Failure end in
    // Outcome.OK with the ok label. The five retry-style failures end in Outcome.RETRY with the
    // retry label.
    return when (errorState) {
        is AppFailure.NoInternet -> ErrorMsgNAction(
            errorState.message,
            stringResource(id = R.string.no_internet_connection),
            stringResource(id = R.string.ok_lbl),
            Outcome.OK
        )

        AppFailure.None -> ErrorMsgNAction("", "", "", Outcome.OK)

        is AppFailure.Failure -> ErrorMsgNAction(
            errorState.message,
            stringResource(id = R.string.account_error_msg),
            stringResource(id = R.string.ok_lbl),
            Outcome.OK
        )

        is AppFailure.Timeout,
        is AppFailure.Generic,
        is AppFailure.ServerError,
        is AppFailure.Unknown,
        is AppFailure.Unauthorized -> ErrorMsgNAction(
            errorState.message,
            stringResource(id = R.string.unspecified_error_message),
            stringResource(id = R.string.retry_lbl),
            Outcome.RETRY
        )
    }
}

@Composable
fun OpenPlayStore() {
    val context = LocalContext.current
    // If no app handles the market scheme, the same listing opens through the web URL instead.
    // Inside an effect, the store opens once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) {
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.driverapp")
                )
            )
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.driverapp")
                )
            )
        }
    }
}

@Composable
fun LazyListState.OnBottomReached(
    loadMore : () -> Unit
){
    // True when nothing is visible or the last item of the list is visible.
    val shouldLoadMore = remember {
        // The derived state is recomputed as the layout changes but notifies readers only when the
        // boolean flips.
        derivedStateOf {
            // An empty list has no visible items and counts as reached, so loadMore also fires
            // before any items exist.
            val lastVisibleItem =layoutInfo.visibleItemsInfo.lastOrNull() ?: return@derivedStateOf true
            // With 20 items, a last visible index of 19 gives true, and an index of 18 gives
            // false.
            lastVisibleItem.index == layoutInfo.totalItemsCount - 1
        }
    }

    // The key is a remembered object that never changes, so collection starts once each time this
    // enters composition. snapshotFlow emits only when the value differs from the previous one, so
    // loadMore runs once per arrival at the bottom, not on every frame spent there. If loadMore
    // appends items, the value turns false and the next arrival at the bottom fires it again.
    LaunchedEffect(key1 = shouldLoadMore){
        snapshotFlow(SnapshotValueProvider(shouldLoadMore))
            .collect(InvokeWhenTrueCollector(loadMore))
    }
}

@Composable
fun ShowLocationSettingDialog(
    exception: ResolvableApiException?,
    successHandler: () -> Unit
) {
    // While exception is null, no launcher is registered and nothing is launched.
    exception?.let {
        val launcher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.StartIntentSenderForResult()
        ) { activityResult ->
            if (activityResult.resultCode == Activity.RESULT_OK) {
                successHandler.invoke()
            }
        }

        // Because the key is Unit, the resolution prompt launches once when this block enters
        // composition; a different exception arriving while the block stays composed does not
        // launch it again.
        LaunchedEffect(Unit) {
            launcher.launch(IntentSenderRequest.Builder(exception.resolution).build())
        }
    }
}
