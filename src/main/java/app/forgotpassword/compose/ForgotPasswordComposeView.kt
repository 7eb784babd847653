/*
 * Builds the forgot-password screen in Jetpack Compose: a background image, a back arrow, an email
 * field with a submit button, and dialogs and snackbars driven by a Hilt-provided
 * ForgotPasswordViewModel. ShowForgotPasswordScreen reads the view model's state and LiveData, and
 * passes callbacks down through ForgotPasswordForm to ForgotPasswordContent, which keeps the typed
 * email in local state. On submit, a valid email is trimmed and stored in model.email, and then
 * the request starts. An invalid email entered from the keyboard sets the view model's
 * error-dialog flag instead. Failures come back through errorState and show once as a snackbar,
 * while success comes back through passwordSubmitted as a confirm dialog that leads back.
 */
package app.forgotpassword.compose

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.mapscreen.BodyText
import app.mapscreen.LoadingIndicatorBox
import app.mapscreen.ActionDialog
import app.mapscreen.CaptionText
import app.mapscreen.buildErrorAction
import failure.AppFailure
import com.callador.atidriver.R
import com.callador.atidriver.core.base.AppState
import app.location.LocationHelper
import app.location.MapDefaults
import com.callador.atidriver.core.model.ErrorMsgNAction
import com.callador.atidriver.forgotpassword.viewmodel.ForgotPasswordViewModel

/**
 * Passes both callbacks straight to ForgotPasswordContent; the named arguments make the swapped
 * parameter order harmless.
 */
@Composable
private fun ForgotPasswordForm(
    errorDialogStateHandler: (isErrorDialogVisible: Boolean) -> Unit,
    submitButtonHandler: (email: String) -> Unit
) {
    ForgotPasswordContent(
        submitButtonHandler = submitButtonHandler,
        errorDialogStateHandler = errorDialogStateHandler
    )
}

@Composable
internal fun ForgotPasswordContent(
    submitButtonHandler: (email: String) -> Unit,
    errorDialogStateHandler: (isErrorDialogVisible: Boolean) -> Unit
) {
    // The typed text lives only in this composition through remember, so it is lost if the
    // activity is recreated, and the view model sees it only when a submit happens.
    var email by remember {
        mutableStateOf("")
    }

    Column(
        modifier = Modifier
            .fillMaxHeight()
            .imePadding(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CaptionText(stringResource(id = R.string.forgot_password_title))
        Spacer(modifier = Modifier
            .padding(top = 22.dp)
        )
        BodyText(stringResource(id = R.string.forgot_password_description))
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 16.dp,
                    top = 36.dp,
                    end = 16.dp,
                    bottom = 56.dp
                ),
            colors = TextFieldDefaults.outlinedTextFieldColors(
                textColor = MaterialTheme.colors.surface,
                focusedBorderColor = MaterialTheme.colors.surface,
                unfocusedBorderColor = MaterialTheme.colors.surface
            ),
            singleLine = true,
            keyboardActions = KeyboardActions(
                onDone = {
                    if (LocationHelper.isValidEmail(
                            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
                            email
                        )
                    ) {
                        submitButtonHandler(email)
                    } else {
                        errorDialogStateHandler(true)
                    }
                }
            ),
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Done
            ),
            label = {
            }
        )
        // This value is computed on each recomposition from the current text, so the button's
        // colors and its click guard follow every keystroke. The pattern string duplicates the one
        // in onDone, and the two must change together.
        val isEmailValid = LocationHelper.isValidEmail(
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
            email
        )
        // Valid input gets a more opaque background (0.8 versus 0.5 alpha) and a darker label (0.5
        // versus 0.3 alpha) so the button looks active, although the Button stays enabled in both
        // cases.
        val backgroundColor = if (isEmailValid) {
            Color.White.copy(alpha = 0.8f)
        } else {
            Color.White.copy(alpha = 0.5f)
        }
        val contentColor = if (isEmailValid) {
            Color.Black.copy(alpha = 0.5f)
        } else {
            Color.Black.copy(alpha = 0.3f)
        }
        Button(
            onClick = {
                if (isEmailValid) {
                    // Unlike Done, tapping the button with an invalid email does nothing and opens
                    // no dialog.
                    submitButtonHandler(email)
                }
            },
            modifier = Modifier
                .height(height = 45.dp)
                .fillMaxWidth()
                .padding(
                    start = 50.dp,
                    end = 50.dp
                ),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = backgroundColor
            ),
            content = {
                Text(
                    text = stringResource(id = R.string.submit),
                    color = contentColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W700
                )
            }
        )
    }
}

/**
 * Shows the invalid-email alert. Confirming calls handleClick(false), which the screen wires to
 * setErrorDialogVisible so the flag is cleared and the dialog leaves composition.
 */
@Composable
internal fun ShowErrorDialog(
    handleClick: (status: Boolean) -> Unit
){
    ActionDialog(
        dialogTitle = R.string.error,
        dialogText = R.string.invalid_email_error,
        buttonText = R.string.ok_lbl,
        onConfirm = {
            handleClick(false)
        }
    )
}

@Composable
internal fun ShowForgotPasswordScreen(
    appState: AppState,
    model: ForgotPasswordViewModel = hiltViewModel()
) {
    // Because the key is Unit, the screen-view event is logged once when this composable enters
    // composition, not on each recomposition.
    LaunchedEffect(Unit) {
        model.logAnalytics(
            MapDefaults.UiState.Idle,
            "SCREEN_FORGOT_PASSWORD"
        )
    }
    // Delegated reads of the view model's State make this composable recompose when the failure or
    // the submit flag changes; the two LiveData values are observed as State for the same reason.
    val errorState by model.errorState
    val passwordSubmitted by model.passwordSubmitted
    val loadingState = model.requestInProgress.observeAsState()

    // System back takes the same exit path as the arrow icon and the success dialog.
    BackHandler(enabled = true) {
        navigateBack(appState)
    }
    val errorDialogState = model.errorDialogVisible.observeAsState()
    // A null value, before the LiveData has been set, counts as hidden.
    if (errorDialogState.value == true) {
        ShowErrorDialog(
            handleClick = model::setErrorDialogVisible)
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_sign_in_background),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.matchParentSize()
        )
        // Modifier order matters here. The outer 16dp padding lies outside the clickable area,
        // while the top system-bar inset padding is inside it, so the tap target includes the
        // status-bar space.
        Icon(
            painter = painterResource(id = R.drawable.ic_back_arrow_white),
            contentDescription = null,
            modifier = Modifier
                .padding(16.dp)
                .clickable { navigateBack(appState) }
                .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top)),
            tint = Color.White
        )
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The indicator is placed above the form in the Column while requestInProgress is
            // true; the form stays composed beneath it.
            if (loadingState.value == true) {
                LoadingIndicatorBox(true)
            }
            // The submit handler records the tap and then stores the trimmed email in the view
            // model before calling the API. This order is needed because callForgotPasswordApi
            // takes no argument, and the snackbar retry reuses the same stored value.
            ForgotPasswordForm(
                errorDialogStateHandler = model::setErrorDialogVisible,
                submitButtonHandler = { email ->
                    model.trackEvent("TAP_BUTTON_FORGOT_PASSWORD_SUBMIT")
                    model.email.value = email.trim()
                    model.callForgotPasswordApi()
                }
            )
            if (errorState != AppFailure.None) {
                // The retry action sends the request again with whatever is currently in
                // model.email.
                appState.showSnackBar(
                    errorState,
                    forgotPasswordErrorMsgNAction(errorState),
                    onDismiss = { appState.scaffoldState.snackbarHostState.currentSnackbarData?.dismiss() },
                    onAction = { model.callForgotPasswordApi() }
                )
                // Resetting the state to AppFailure.None lets the error be shown only once.
                // Without it, every recomposition would call showSnackBar again for the same failure.
                model.setFailure(AppFailure.None)
            }
            // On success this dialog offers the only way forward: confirming leaves the screen.
            if (passwordSubmitted) {
                ActionDialog(
                    dialogTitle = R.string.password_reset,
                    dialogText = R.string.password_reset_link_success,
                    buttonText = R.string.ok_lbl,
                    onConfirm = {
                        navigateBack(appState)
                    }
                )
            }
        }
    }
}

@Composable
fun forgotPasswordErrorMsgNAction(errorState: AppFailure): ErrorMsgNAction {
    // Only a ServerError with code 409 gets the screen-specific message and an OK outcome. Any
    // other server code or failure type falls back to buildErrorAction; for example, a ServerError
    // with code 500 takes the inner else branch.
    return if (errorState is AppFailure.ServerError) {
        // 409: no account exists for the entered email
        if (errorState.code == 409) {
            ErrorMsgNAction(
                errorState.source,
                stringResource(id = R.string.forgot_password_email_not_found),
                stringResource(id = R.string.ok_lbl),
                MapDefaults.Outcome.OK
            )
        } else {
            buildErrorAction(errorState)
        }
    } else {
        buildErrorAction(errorState)
    }
}

/**
 * This is the shared exit path for the arrow, system back and the success dialog. It dismisses any
 * snackbar before navigateUp pops this destination.
 */
fun navigateBack(appState: AppState) {
    appState.dismissSnackBar()
    appState.navController.navigateUp()
}
